package com.quaviria.timesheet;

/**
 * One job on a day's sheet, stored as a Firestore document; key is that document's id.
 */
public class Job {
    private String key;
    private String startDate, endDate;
    private String startTime, endTime;
    private double rate, value;

    /** Used by the store when it rebuilds a job from a document. */
    public Job() {
    }

    /**
     * A new card's job: it starts and ends on the given day, at the card's starting time, so a
     * card saved untouched loads back with times that the card's time checks can parse.
     */
    public Job(String day) {
        startDate = day;
        endDate = day;
        startTime = "00:00:00";
        endTime = "00:00:00";
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
}
