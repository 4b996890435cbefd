/*
 * Plain holder for one call-log row, with every field kept as a string.
 */
package app.calllog2;

public final class CallRecord {
    public String number;
    public String callCount;
    public String name;
    public String date;
    public String duration;
}
