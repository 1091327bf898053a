package core.internal.analysis.level;

/**
 * Priority an analytics event is stored with.
 */
public enum ALYEventLevel {
    ALYEventLevel_High_Prority
}
