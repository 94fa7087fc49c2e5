/*
 * Runs a command through ShellCommand and turns each output line after the first into a
 * ProcessInfo. Each line is split into tokens, and each field is parsed by its position. A line
 * that fails to parse is logged and skipped, so the list can be shorter than the output.
 * ProcessInfo is Parcelable and writes and reads its fields in one fixed order, so an instance can
 * be rebuilt from a Parcel.
 */
package com.veltetor.push.desktop.util;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class ProcessManager {

    private static String appDirPattern;

    static{
        // The pattern is chosen once, when the class loads, by API level. JELLY_BEAN_MR1 and later
        // get one value, and older releases get the app_ plus digits pattern.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            appDirPattern = "";
        }else{
            appDirPattern = "app_\\d+";
        }
     }

    /**
     * Returns an empty list, never null, when the command exits non-zero or gives no output.
     */
    static List<ProcessInfo> getRunningProcesses(){
        List<ProcessInfo> res = new ArrayList<>();
        ShellCommand.CommandResult r = ShellCommand.execute(new String[]{""}, false);
        if(r.exitCode != 0 || r.output == null)
            return res;
        String[] ps = r.output.split("\n");
        // Starts at index 1, so the first output line is never parsed, and output of a single line
        // gives an empty list.
        for(int i = 1; i < ps.length; ++i){
            try{
                res.add(new ProcessInfo(ps[i]));
            }catch(Exception e){
                // Any parse failure, such as a line that is too short or a column that is not a
                // number, drops only that line.
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Process entry parsed from one line of the command output.
     */
    public static class ProcessInfo implements Parcelable{
        public final String processName;
        public final int uid;
        public final int pid;
        public final int ppid;
        public final long virtualSize;
        public final long residentSize;
        public final int priority;
        public final int nice;
        public final int realtimePriority;
        public final int schedPolicy;
        public final String securityLabel;
        public final String user;
        public final String wchan;
        public final String cpuSet;
        public final String cgroup;
        public final int threadCount;
        public final long userTime;
        public final long systemTime;


        /**
         * Columns are read by position. A line of exactly 16 tokens has no security-label column,
         * so from index 10 on each field sits one slot earlier than in the other layout. Any other
         * length takes the labelled layout, which needs at least 17 tokens or throws
         * ArrayIndexOutOfBoundsException.
         */
        private ProcessInfo(String raw) throws Exception{
            String[] infos = raw.split( "");
            processName = infos[0];
            // uid is looked up from the name in the first column, not parsed from a column.
            uid = android.os.Process.getUidForName(processName);
            pid = Integer.parseInt(infos[1]);
            ppid = Integer.parseInt(infos[2]);
            // Multiplying by 1024L makes the product a long, so large values don't wrap: 3,000,000
            // becomes 3,072,000,000, which is past Integer.MAX_VALUE.
            virtualSize = Integer.parseInt(infos[3])*1024L;
            residentSize = Integer.parseInt(infos[4])*1024L;
            priority = Integer.parseInt(infos[5]);
            nice = Integer.parseInt(infos[6]);
            realtimePriority = Integer.parseInt(infos[7]);
            schedPolicy = Integer.parseInt(infos[8]);
            threadCount = Integer.parseInt(infos[9]);
            if (infos.length == 16) {
                securityLabel = "";
                user = infos[10];
                wchan = infos[11];
                cpuSet = infos[12];
                cgroup = infos[13];

                // Takes the text between the first and second colon and removes commas, so a token
                // such as a:12, gives 12 and then 12000.
                userTime = Integer.parseInt(infos[14].split(":")[1].replace(",", ""))*1000;
                // Same scheme as the line above, but it strips a closing parenthesis instead of a
                // comma.
                systemTime = Integer.parseInt(infos[15].split(":")[1].replace(")", ""))*1000;
            }else{
                securityLabel = infos[10];
                user = infos[11];
                wchan = infos[12];
                cpuSet = infos[13];
                cgroup = infos[14];

                userTime = Integer.parseInt(infos[15].split(":")[1].replace(",", ""))*1000;
                systemTime = Integer.parseInt(infos[16].split(":")[1].replace(")", ""))*1000;
            }
        }


        /**
         * Reads the fields in exactly the order writeToParcel writes them. Changing the order on
         * one side only would give every later field the wrong value.
         */
        private ProcessInfo(Parcel in) {
            processName = in.readString();
            uid = in.readInt();
            pid = in.readInt();
            ppid = in.readInt();
            virtualSize = in.readLong();
            residentSize = in.readLong();
            priority = in.readInt();
            nice = in.readInt();
            realtimePriority = in.readInt();
            schedPolicy = in.readInt();
            threadCount = in.readInt();
            securityLabel = in.readString();
            user = in.readString();
            wchan = in.readString();
            cpuSet = in.readString();
            cgroup = in.readString();
            userTime = in.readLong();
            systemTime = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(processName);
            dest.writeInt(uid);
            dest.writeInt(pid);
            dest.writeInt(ppid);
            dest.writeLong(virtualSize);
            dest.writeLong(residentSize);
            dest.writeInt(priority);
            dest.writeInt(nice);
            dest.writeInt(realtimePriority);
            dest.writeInt(schedPolicy);
            dest.writeInt(threadCount);
            dest.writeString(securityLabel);
            dest.writeString(user);
            dest.writeString(wchan);
            dest.writeString(cpuSet);
            dest.writeString(cgroup);
            dest.writeLong(userTime);
            dest.writeLong(systemTime);
        }

        /**
         * Parcel uses this to rebuild instances through the private Parcel constructor, and to
         * size arrays of them.
         */
        public static final Parcelable.Creator<ProcessInfo> CREATOR
                = new Parcelable.Creator<ProcessInfo>() {

            @Override
            public final ProcessInfo createFromParcel(Parcel source) {
                return new ProcessInfo(source);
            }

            @Override
            public final ProcessInfo[] newArray(int size) {
                return new ProcessInfo[size];
            }
        };
    }



}
