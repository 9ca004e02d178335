/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.schedule.api;


public enum RepeatModeEnum {
    ByDays, NONE;

}
