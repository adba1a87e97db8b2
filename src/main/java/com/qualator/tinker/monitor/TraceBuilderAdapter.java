/*
 * Parcelable carrier for one WDUT trace event. It is built with chained setters and sent through
 * MonitorBroadcastReceiver.sendUpdateBroadcast. The receiver rebuilds it through CREATOR and
 * copies the getters into a WDUT event. Fields must be read in the Parcel constructor in exactly
 * the order writeToParcel writes them, or every later field is read from the wrong position.
 */
package com.qualator.tinker.monitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TraceBuilderAdapter implements Parcelable {

    private int eventId;
    private String page;
    private String arg1;
    private String arg2;
    private String arg3;
    private HashMap<String,String> args;
    private String base64Args;
    private boolean failed;

    public TraceBuilderAdapter() {
        // Default page used when the caller never sets one.
        this.page = "Page_UT";
    }

    /**
     * Mirrors writeToParcel field by field. failed is rebuilt from a single byte, where any
     * nonzero value means true.
     */
    protected TraceBuilderAdapter(Parcel in) {
        eventId = in.readInt();
        page = in.readString();
        arg1 = in.readString();
        arg2 = in.readString();
        arg3 = in.readString();
        args = in.readHashMap(HashMap.class.getClassLoader());
        base64Args = in.readString();
        failed = in.readByte() != 0;
    }

    /**
     * Used when the receiving side unpacks the extra, to rebuild the adapter from its Parcel.
     */
    public static final Creator<TraceBuilderAdapter> CREATOR = new Creator<TraceBuilderAdapter>() {
        @Override
        public TraceBuilderAdapter createFromParcel(Parcel in) {
            return new TraceBuilderAdapter(in);
        }

        @Override
        public TraceBuilderAdapter[] newArray(int size) {
            return new TraceBuilderAdapter[size];
        }
    };

    public TraceBuilderAdapter setPage(String page) {
        this.page = page;
        return this;
    }

    public TraceBuilderAdapter setEventId(int eventId) {
        this.eventId = eventId;
        return this;
    }

    public TraceBuilderAdapter setArgs(HashMap<String, String> args) {
        this.args = args;
        return this;
    }

    public TraceBuilderAdapter setArg1(String arg1) {
        this.arg1 = arg1;
        return this;
    }

    public TraceBuilderAdapter setArg2(String arg2) {
        this.arg2 = arg2;
        return this;
    }

    public TraceBuilderAdapter setArg3(String arg3) {
        this.arg3 = arg3;
        return this;
    }

    /**
     * Returns void, so in a chain it must come last or be called in its own statement.
     */
    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isFailed() {
        return failed;
    }

    public HashMap<String, String> getArgs() {
        return args;
    }

    public String getArg3() {
        return arg3;
    }

    public String getArg2() {
        return arg2;
    }

    public String getPage() {
        return page;
    }

    public String getArg1() {
        return arg1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
        dest.writeString(page);
        dest.writeString(arg1);
        dest.writeString(arg2);
        dest.writeString(arg3);
        // The args map sits between arg3 and base64Args, the same slot that the read side expects.
        dest.writeMap(args);
        dest.writeString(base64Args);
        // The boolean is stored as one byte, 1 or 0, because the read side expects a byte.
        dest.writeByte((byte) (failed ? 1 : 0));
    }

    @Override
    public String toString() {
        // Used in the receiver's log line, so every field, including args, appears.
        return "TraceBuilderAdapter{" +
                "eventId=" + eventId +
                "、 page='" + page + '\'' +
                "、 arg1='" + arg1 + '\'' +
                "、 arg2='" + arg2 + '\'' +
                "、 arg3='" + arg3 + '\'' +
                "、 args=" + args +
                "、 base64Args='" + base64Args + '\'' +
                "、 failed=" + failed +
                '}';
    }
}
