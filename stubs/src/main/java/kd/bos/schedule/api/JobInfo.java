/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.schedule.api;

import java.util.Map;

public class JobInfo {
    private String id;
    private String name;
    private String number;
    private JobType jobType;
    private Map<String, Object> params;
    private long runByUserId;
    private boolean runConcurrently;
    private String taskClassname;
    private String taskDefineId;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public JobType getJobType() { return jobType; }

    public void setJobType(JobType jobType) { this.jobType = jobType; }

    public Map<String, Object> getParams() { return params; }

    public void setParams(Map<String, Object> params) { this.params = params; }

    public long getRunByUserId() { return runByUserId; }

    public void setRunByUserId(long runByUserId) { this.runByUserId = runByUserId; }

    public boolean isRunConcurrently() { return runConcurrently; }

    public void setRunConcurrently(boolean runConcurrently) { this.runConcurrently = runConcurrently; }

    public String getTaskClassname() { return taskClassname; }

    public void setTaskClassname(String taskClassname) { this.taskClassname = taskClassname; }

    public String getTaskDefineId() { return taskDefineId; }

    public void setTaskDefineId(String taskDefineId) { this.taskDefineId = taskDefineId; }
}
