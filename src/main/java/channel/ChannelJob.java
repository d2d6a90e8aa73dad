/*
 * Wraps a channel and a CompletableDeferred<Boolean> so the pair can be used as a Deferred: every
 * Job and CoroutineContext method forwards to the deferred, and only send touches the channel.
 * Calling send completes the deferred with true before handing the value to the channel, so anyone
 * awaiting or joining this object resumes once the first send has begun, even while that send is
 * still suspended waiting for a receiver. The default-argument constructor builds a rendezvous
 * channel that suspends on overflow and a parentless deferred for whichever argument the mask
 * flags.
 */
package channel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.selects.SelectClause0;
import kotlinx.coroutines.selects.SelectClause1;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

/**
 * An instance which wraps a {@link Channel} and acts like a Coroutine {@link Deferred}.
 */
public final class ChannelJob<T> implements Deferred<Boolean> {

    /**
     * The wrapped {@link Channel} instance.
     */
    private final Channel<T> channel;

    /**
     * Keeps the state of this instance.
     */
    private final CompletableDeferred<Boolean> deferred;

    /**
     * Default constructor
     * @param channel the wrapped instance.
     * @param deferred the backing {@link CompletableDeferred} instance
     */
    public ChannelJob(Channel<T> channel, CompletableDeferred<Boolean> deferred) {
        // Both arguments are required; Kotlin's check throws when either is null, so the delegate
        // methods below use the fields without null checks.
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(deferred, "deferred");
        this.channel = channel;
        this.deferred = deferred;
    }

    /**
     * Suspends until it sends its argument on the channel
     * @see Channel#send(Object, Continuation)
     * @param t the object to send to the channel.
     * @return Unit when sent, or the suspension marker while suspended
     */
    public Object send(T t, Continuation<? super Unit> continuation) {

        // Set Deferred to COMPLETED state
        deferred.complete(true);

        // Because the deferred is completed first, awaiters resume when a send starts rather than
        // when a receiver takes the value; on a rendezvous channel this call may then suspend
        // until a receive happens.
        Object result = channel.send(t, continuation);

        // The suspension marker must be passed up unchanged so the caller suspends; the channel
        // later resumes the given continuation itself.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }

        // Any other immediate result means the value was already handed over, and a suspend
        // function that finishes without suspending returns Unit.
        return Unit.INSTANCE;
    }

    /**
     * Constructor with default arguments: bit 1 of the mask uses a new channel, bit 2 a new deferred.
     */
    public ChannelJob(Channel channel, CompletableDeferred deferred, int mask, DefaultConstructorMarker marker) {
        // The mask picks which defaults replace the arguments: mask 1 uses a new rendezvous
        // channel, mask 2 a new deferred with no parent, mask 3 both, and mask 0 keeps both
        // arguments. The marker is not read.
        this((mask & 1) != 0 ? ChannelKt.Channel(Channel.RENDEZVOUS, BufferOverflow.SUSPEND, null) : channel, (mask & 2) != 0 ? CompletableDeferredKt.CompletableDeferred((Job) null) : deferred);
    }

    /// Delegation methods

    @Override
    public CancellationException getCancellationException() {
        // From here on each method reports or changes only the deferred's state; none of them
        // closes or cancels the channel.
        return deferred.getCancellationException();
    }

    @Override
    public DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<? super Throwable, Unit> handler) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        return deferred.invokeOnCompletion(onCancelling, invokeImmediately, handler);
    }

    @Override
    public boolean isActive() {
        return deferred.isActive();
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return deferred.get(key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return deferred.getKey();
    }

    @Override
    public ChildHandle attachChild(ChildJob child) {
        Intrinsics.checkNotNullParameter(child, "child");
        return deferred.attachChild(child);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return deferred.fold(initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return deferred.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return deferred.plus(context);
    }

    @Override
    public boolean start() {
        return deferred.start();
    }

    @Override
    public Object await(Continuation<? super Boolean> continuation) {
        // Resumes with true once the first send has called complete(true); later sends leave the
        // result unchanged because complete returns false on an already completed deferred.
        return deferred.await(continuation);
    }

    @Override
    public SelectClause1<Boolean> getOnAwait() {
        return deferred.getOnAwait();
    }

    @Override
    public Boolean getCompleted() {
        // Throws if called before any send, because the deferred is not yet completed.
        return deferred.getCompleted();
    }

    @Override
    public Throwable getCompletionExceptionOrNull() {
        return deferred.getCompletionExceptionOrNull();
    }

    @Override
    public Job getParent() {
        return deferred.getParent();
    }

    @Override
    public boolean isCompleted() {
        return deferred.isCompleted();
    }

    @Override
    public boolean isCancelled() {
        return deferred.isCancelled();
    }

    @Override
    public void cancel(CancellationException cause) {
        // Cancelling before any send makes the later complete(true) a no-op, so await then fails
        // with the cancellation while the channel stays open.
        deferred.cancel(cause);
    }

    @Override
    public Sequence<Job> getChildren() {
        return deferred.getChildren();
    }

    @Override
    public Object join(Continuation<? super Unit> continuation) {
        return deferred.join(continuation);
    }

    @Override
    public SelectClause0 getOnJoin() {
        return deferred.getOnJoin();
    }

    @Override
    public DisposableHandle invokeOnCompletion(Function1<? super Throwable, Unit> handler) {
        return deferred.invokeOnCompletion(handler);
    }

    @Override
    public Job plus(Job other) {
        return deferred.plus(other);
    }
}
