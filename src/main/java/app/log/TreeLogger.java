/*
 * A static logging facade that fans each call out to every LogTree in activeTrees. Each public
 * static method delegates to ROOT_TREE, which loops over the array. Each loop reads the volatile
 * field once, so a replacement array takes effect from the next call without locking. withTag sets
 * a per-thread tag on the current trees and returns ROOT_TREE so a log call can follow. While
 * activeTrees is empty, every call does nothing.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

public final class TreeLogger {
	/**
	 * A shared empty array, so the initial state iterates nothing without allocating.
	 */
	private static final LogTree[] NO_TREES = new LogTree[0];
	private static final List<LogTree> TREES = new ArrayList<LogTree>();
	/**
	 * volatile, so every thread sees a newly assigned array. Each for-loop iterates the array it
	 * read at its start.
	 */
	static volatile LogTree[] activeTrees = NO_TREES;
	
	// Forwards every call to all active trees.
	private static final LogTree ROOT_TREE = new LogTree() {
		@Override
		public void logVerbose(String message, Object... args) {
			for (LogTree tree : activeTrees) {
				tree.logVerbose(message, args);
			}
		}

		@Override
		public void logDebug(String message, Object... args) {
			for (LogTree tree : activeTrees) {
				tree.logDebug(message, args);
			}
		}
		@Override
		public void logException(Throwable e) {
			for (LogTree tree : activeTrees) {
				tree.logException(e);
			}
		}

		@Override
		public void logExceptionWithMessage(Throwable e, String message,
				Object... args) {
			for (LogTree tree : activeTrees) {
				tree.logExceptionWithMessage(e, message, args);
			}
		}

		@Override
		public void logInfo(String message, Object... args) {
			for (LogTree tree : activeTrees) {
				tree.logInfo(message, args);
			}
		}

		@Override
		public void logWarning(String message, Object... args) {
			for (LogTree tree : activeTrees) {
				tree.logWarning(message, args);
			}
		}

		@Override
		public void logError(String message, Object... args) {
			for (LogTree tree : activeTrees) {
				tree.logError(message, args);
			}
		}

		@Override
		public void logFatal(Throwable e) {
			for (LogTree tree : activeTrees) {
				tree.logFatal(e);
			}
		}
	};
	
	public static abstract class LogTree {
		/**
		 * Holds one tag per thread, set by withTag; another thread's calls never see it.
		 */
		final ThreadLocal<String> explicitTag = new ThreadLocal<String>();
		
		public abstract void logVerbose(String message, Object... args);
		
		public abstract void logDebug(String message, Object... args);
		
		public abstract void logException(Throwable e);
		
		public abstract void logExceptionWithMessage(Throwable e, String message, Object... args);
		
		public abstract void logInfo(String message, Object... args);
		
		public abstract void logWarning(String message, Object... args);
		
		public abstract void logError(String message, Object... args);
		
		public abstract void logFatal(Throwable e);
	}
	
	public static void logVerbose(String message, Object... args) {
		TreeLogger.ROOT_TREE.logVerbose(message, args);
	}
	
	public static void logDebug(String message, Object... args) {
		TreeLogger.ROOT_TREE.logDebug(message, args);
	}
	
	public static void logException(Throwable e) {
		TreeLogger.ROOT_TREE.logException(e);
	}
	
	public static void logExceptionWithMessage(Throwable e, String message, Object... args) {
		TreeLogger.ROOT_TREE.logExceptionWithMessage(e, message, args);
	}
	
	public static void logInfo(String message, Object... args) {
		TreeLogger.ROOT_TREE.logInfo(message, args);
	}
	
	/**
	 * Tags only the trees active now, and only for the calling thread.
	 * withTag("Net").logDebug("x") then reaches those trees.
	 */
	public static LogTree withTag(String tag) {
		for (LogTree tree : TreeLogger.activeTrees) {
			tree.explicitTag.set(tag);
		}
		return TreeLogger.ROOT_TREE;
	}
	
	public static void logWarning(String message, Object... args) {
		TreeLogger.ROOT_TREE.logWarning(message, args);
	}
	
	public static void logError(String message, Object... args) {
		TreeLogger.ROOT_TREE.logError(message, args);
	}
	
	public static void logFatal(Throwable e) {
		TreeLogger.ROOT_TREE.logFatal(e);
	}
	
	/**
	 * No format arguments are passed, so logInfo receives an empty args array.
	 */
	public static void logMessage(String message) {
		TreeLogger.ROOT_TREE.logInfo(message);
	}
	
	/**
	 * A fatal condition without an exception: the trees get one made from the message.
	 */
	public static void logFatalMessage(String message) {
		TreeLogger.ROOT_TREE.logFatal(new IllegalStateException(message));
	}
}
