/*
 * A result type with three cases: the Idle and Failure singletons and Success, which carries two
 * non-null URIs. The no-argument constructor is private, and the nested cases reach it through the
 * public marker constructor, which only delegates.
 */
package app.toon;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.net.Uri;

public abstract class ToonResult {
    private ToonResult() {
    }

    public ToonResult(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Its constructor is private, so INSTANCE is the only value and cases can be matched by
     * identity.
     */
    public static final class Idle extends ToonResult {
        public static final Idle INSTANCE = new Idle();

        private Idle() {
            super(null);
        }
    }

    public static final class Success extends ToonResult {
        private final Uri originalUri;
        private final Uri toonUri;

        /**
         * A null URI is rejected here with an exception, so both getters always return non-null
         * values.
         */
        public Success(Uri originalUri, Uri toonUri) {
            super(null);
            Intrinsics.checkNotNullParameter(originalUri, "originalUri");
            Intrinsics.checkNotNullParameter(toonUri, "toonUri");
            this.originalUri = originalUri;
            this.toonUri = toonUri;
        }

        public final Uri getOriginalUri() {
            return this.originalUri;
        }

        public final Uri getToonUri() {
            return this.toonUri;
        }
    }

    public static final class Failure extends ToonResult {
        /**
         * Like Idle, this is a single shared instance that carries no data.
         */
        public static final Failure INSTANCE = new Failure();

        private Failure() {
            super(null);
        }
    }
}
