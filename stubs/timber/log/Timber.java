// Stand-in for Timber (timber.log.Timber): tags and formats log lines like Timber and writes them through android.util.Log; not the library's code.
package timber.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Timber {
    private static final List<Tree> FOREST = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<String> TAG = new ThreadLocal<>();
    private static final Tree TREE_OF_SOULS = new Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            for (Tree tree : FOREST) tree.log(priority, tag, message, t);
        }
    };

    private Timber() {
    }

    public static Tree tag(String tag) {
        TAG.set(tag);
        return TREE_OF_SOULS;
    }

    public static void plant(Tree tree) {
        FOREST.add(tree);
    }

    public static void d(String message, Object... args) {
        TREE_OF_SOULS.d(message, args);
    }

    public static void e(Throwable t) {
        TREE_OF_SOULS.e(t);
    }

    public abstract static class Tree {
        public void d(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        public void i(String message, Object... args) {
            prepareLog(Log.INFO, null, message, args);
        }

        public void e(String message, Object... args) {
            prepareLog(Log.ERROR, null, message, args);
        }

        public void e(Throwable t) {
            prepareLog(Log.ERROR, t, null, null);
        }

        public void e(Throwable t, String message, Object... args) {
            prepareLog(Log.ERROR, t, message, args);
        }

        /**
         * An empty message with no throwable is still logged here, while Timber skips it.
         */
        private void prepareLog(int priority, Throwable t, String message, Object[] args) {
            String tag = TAG.get();
            TAG.remove();
            if (message != null && args != null && args.length > 0) message = String.format(message, args);
            if (t != null) message = (message == null ? "" : message + "\n") + Log.getStackTraceString(t);
            if (message != null) log(priority, tag, message, t);
        }

        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    public static class DebugTree extends Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Long messages are not split into chunks and long tags are not shortened, as Timber's
            // DebugTree does.
            Log.println(priority, tag != null ? tag : callerTag(), message);
        }

        private static String callerTag() {
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                String name = element.getClassName();
                if (!name.startsWith("timber.log.")) return name.substring(name.lastIndexOf('.') + 1).replaceAll("(\\$\\d+)+$", "");
            }
            return "Timber";
        }
    }
}
