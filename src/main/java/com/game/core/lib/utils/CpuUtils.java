/*
 * Reads CPU facts from Build constants and from Linux /proc and /sys files. Most methods map
 * failure to a default: 0 for frequencies, 1 core, or false for 64-bit. readProcessorInfo instead
 * throws IOException to its caller. isCpu64 tries the ABI string first and falls back to
 * readProcessorInfo.
 */
package com.game.core.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * cpu信息
 */
public class CpuUtils {

    public static String readProcessorInfo() throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));

        // matches() needs the whole line to match and the match is case-sensitive. "Processor :
        // AArch64 rev 4" yields "AArch64 rev 4", while "processor : 0" does not match.
        Pattern pattern = Pattern.compile("Processor\\s*:\\s*(.*)");

        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    // The first matching line wins; when no line matches, null is returned after
                    // the loop.
                    return matcher.group(1);
                }
            }
        } finally {
            // Runs on the early return as well, so the file is closed either way.
            bufferedReader.close();
        }

        return null;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getCpuHardware() {
        return Build.HARDWARE;
    }

    /**
     * cpu最大频率
     */
    public static long getCpuMaxFreq() {
        long result = 0L;
        try {
            // Linux reports this value in kHz; it is returned unscaled.
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = bufferedReader.readLine();
            if (line != null) {
                // Unreadable files or non-numeric text are caught below and leave the result at 0.
                result = Long.parseLong(line);
            }

            bufferedReader.close();
        } catch (Throwable e) {

        }

        return result;
    }
    /**
     * cpu最小频率
     */
    public static long getCpuMinFreq() {
        long result = 0L;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            String line = bufferedReader.readLine();
            if (line != null) {
                result = Long.parseLong(line);
            }

            bufferedReader.close();
        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * cpu核数
     */
    public static int getNumCpuCores() {
        try {
            // Counts entries named "cpu" plus digits, e.g. cpu0 to cpu7 gives 8; cpufreq and
            // cpuidle are excluded.
            File cpu = new File("/sys/devices/system/cpu/");
            File[] files = cpu.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });

            // listFiles returns null when the directory cannot be listed; the exception from
            // dereferencing it is caught and 1 is returned.
            return files.length;
        } catch (Throwable t) {

        }

        return 1;
    }

    /**
     * 是否是64位的cpu
     */
    public static boolean isCpu64() {
        String abi = Build.CPU_ABI;
        // An ABI such as "arm64-v8a" contains "arm64" and answers true without reading
        // /proc/cpuinfo.
        if (abi != null && abi.toLowerCase().contains("arm64")) {
            return true;
        }

        try{
            String processor = CpuUtils.readProcessorInfo();
            // Lower-cased, so "AArch64" in the Processor line also counts.
            if (processor != null && processor.toLowerCase().contains("aarch64")) {
                return true;
            }
        } catch (Throwable t) {

        }

        return false;
    }
}
