/*
 * Runs each command at once on the calling thread; INSTANCE is the only object, since the
 * constructor is private.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {

    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
