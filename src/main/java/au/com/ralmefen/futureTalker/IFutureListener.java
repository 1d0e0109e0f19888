/*
 * Callbacks for the three ways a FutureTalker's task can end, each receiving that talker.
 */
package au.com.ralmefen.futureTalker;

import java.util.concurrent.CancellationException;

public interface IFutureListener<T> {
	public void futureResult(T result, FutureTalker<T> talker);
	public void futureCancelled(CancellationException t, FutureTalker<T> talker);
	public void futureError(Throwable t, FutureTalker<T> talker);
}
