/*
 * Starts one sh or su process and writes each non-null command, then exit, to its standard input.
 * It reads standard output until the shell closes it and returns the exit status with that text.
 * Any exception yields -1 with null output, and the process is destroyed in every case.
 */
package com.veltetor.push.desktop.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Runs shell commands through sh (or su when root is asked for) and collects their output.
 */
class ShellCommand {

    static class CommandResult {
        final int exitCode;
        final String output;

        CommandResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    static CommandResult execute(String[] commands, boolean root) {
        if (commands == null || commands.length == 0) {
            // Empty input and failure both give -1 with null output, so callers can't tell them
            // apart.
            return new CommandResult(-1, null);
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(root ? "su" : "sh");
            DataOutputStream input = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                input.write(command.getBytes());
                input.writeBytes("\n");
            }
            // Without the final exit, the shell would keep waiting for input and readLine would
            // never reach the end of the stream.
            input.writeBytes("exit\n");
            input.flush();
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            reader.close();
            input.close();
            return new CommandResult(process.waitFor(), output.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new CommandResult(-1, null);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
