/*
 * Holder for one child call row: number, time and name.
 */
package app.calllog2;

public final class ChildCallRecord {
    public String number;
    public String time;
    public String name;
}
