package com.galteria.mosaic;

public class TimeTracker {
    private long startTime;
    private long lastCheckpoint;

    /**
     * Creates a timekeeper that can be used to track how long different parts of an application takes to run.
     */
    public TimeTracker() {
        reset();
    }

    /**
     * Resets the timer tracker to an initial state
     */
    public void reset() {
        // A nanoTime value only means something as a difference between readings, so every result
        // here is measured from startTime or lastCheckpoint.
        startTime = System.nanoTime();
        lastCheckpoint = startTime;
    }

    /**
     * Gets the time in nanoseconds since the last checkpoint and starts a new checkpoint.
     * @return The time in nanoseconds that elapsed since the last checkpoint
     */
    public long checkpointElapsed() {
        long now = System.nanoTime();
        long elapsed = now - lastCheckpoint;
        // Moving the checkpoint here makes each call measure only the interval since the previous
        // call.
        lastCheckpoint = now;
        return elapsed;
    }

    /**
     * Gets the time in nanoseconds between when the tracker was started and when this method was called.
     * @return The time in nanoseconds that elapsed since the timer was started.
     */
    public long totalElapsed() {
        long now = System.nanoTime();
        return now - startTime;
    }

    /**
     * Formats an amount of time given in nanoseconds into a string time HH:MM:SS
     * @param nanoTime The time in nanoseconds
     * @return The string version of the timer
     */
    public String formatTime(long nanoTime) {
        // Integer division drops fractional seconds: 3,725,500,000,000 ns is 3725 s, printed as
        // 01:02:05. Hours do not wrap at 24.
        long seconds = nanoTime / 1_000_000_000;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Helper method to write to the console how long the last checkpoint recorded took
     * @param label A label that will be displayed in the output message to help identify this checkpoint
     */
    public void printCheckpoint(String label) {
        // This advances the checkpoint, so a later checkpointElapsed call counts from here.
        System.out.printf("%s - %s%n", label, formatTime(checkpointElapsed()));
    }

    /**
     * Helper method to  write to the console how long the tracker has been running
     * @param label A label that will be displayed in the output message to help identify this total time
     */
    public void printTotal(String label) {
        // Unlike printCheckpoint, this leaves the checkpoint untouched.
        System.out.printf("%s total - %s%n", label, formatTime(totalElapsed()));
    }
}
