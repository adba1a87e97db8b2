/*
 * Runs a LoginTask by handing the callback to its execute method.
 */
package com.jalnelix.login.net;

import com.jalnelix.login.net.callback.TaskCallback;

public class TaskRunner {
    public static void execute(LoginTask task, TaskCallback callback) {
        task.execute(callback);
    }
}
