/*
 * Holds one empty static method, apply, annotated SinceKotlin version 1.6.
 */
package app.marker;

import kotlin.SinceKotlin;

public final class ApiMarker {
    @SinceKotlin(version = "1.6")
    public static void apply() {
    }
}
