package channel;

import af.g_2;
import af.k_2;

import java.util.concurrent.CancellationException;

import jf.o0_2;
import jf.o_2;
import jf.s0_2;
import jf.s_2;
import jf.u_2;

import app.collections.c_2;

import oe.q_2;

import re.d_2;

import ze.l_2;
import ze.p_2;

/**
 * An instance which wraps a {@link c_2} and acts like a Coroutine {@link o0_2}.
 */
public final class ChannelJob<T> implements o0_2<Boolean> {

    /**
     * The wrapped {@link c_2} instance.
     */
    private final c_2<T> channel;

    /**
     * Keeps the state of this instance.
     */
    private final s_2<Boolean> deferred;

    /**
     * Default constructor
     * @param channel the wrapped instance.
     * @param deferred the backing {@link s_2} instance
     */
    public ChannelJob(c_2<T> channel, s_2<Boolean> deferred) {
        k_2.e(channel, "channel");
        k_2.e(deferred, "deferred");
        this.channel = channel;
        this.deferred = deferred;
    }

    /**
     * Suspends until it sends its argument on the channel
     * @see c_2#b(Object, d_2)
     * @param t the object to send to the channel.
     * @return Unit when sent, or the suspension marker while suspended
     */
    public Object send(T t, d_2<? super q_2> continuation) {

        // Set Deferred to COMPLETED state
        deferred.Z(te.b_2.a(true));

        // The deferred is completed with true before the send starts, so anything watching this
        // job sees it finished even while this call is still suspended.
        Object result = channel.b(t, continuation);

        // A suspended send passes the marker back unchanged so the caller suspends too; any other
        // result is reported as Unit.
        if (result == se.b_2.c()) {
            return result;
        }

        return q_2.a;
    }

    /**
     * Constructor with default arguments: bit 1 of the mask uses a new channel, bit 2 a new deferred.
     */
    public ChannelJob(c_2 channel, s_2 deferred, int mask, g_2 marker) {
        // Bit 1 of mask replaces the given channel with a fresh one and bit 2 replaces the given
        // deferred; mask 3 ignores both arguments. The marker argument is not read.
        this((mask & 1) != 0 ? new c_2() : channel, (mask & 2) != 0 ? u_2.b(null, 1, null) : deferred);
    }

    /// Delegation methods

    @Override
    public CancellationException G() {
        // All Job methods below forward to the deferred alone, so cancelling, starting or waiting
        // on this instance never touches the channel.
        return deferred.G();
    }

    @Override
    public s0_2 d0(boolean onCancelling, boolean invokeImmediately, l_2<? super Throwable, q_2> handler) {
        k_2.e(handler, "handler");
        return deferred.d0(onCancelling, invokeImmediately, handler);
    }

    @Override
    public boolean f() {
        return deferred.f();
    }

    @Override
    public <E extends re.g_2.b_2> E get(re.g_2.c_2<E> key) {
        k_2.e(key, "key");
        return deferred.get(key);
    }

    @Override
    public re.g_2.c_2<?> getKey() {
        return deferred.getKey();
    }

    @Override
    public o_2 l0(jf.q_2 child) {
        k_2.e(child, "child");
        return deferred.l0(child);
    }

    @Override
    public <R> R fold(R initial, p_2<? super R, ? super re.g_2.b_2, ? extends R> operation) {
        k_2.e(operation, "operation");
        return deferred.fold(initial, operation);
    }

    @Override
    public re.g_2 minusKey(re.g_2.c_2<?> key) {
        k_2.e(key, "key");
        return deferred.minusKey(key);
    }

    @Override
    public re.g_2 plus(re.g_2 context) {
        k_2.e(context, "context");
        return deferred.plus(context);
    }

    @Override
    public boolean start() {
        return deferred.start();
    }
}
