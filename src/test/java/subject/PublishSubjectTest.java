/*
 * Checks that a publish subject hands each value only to the subscribers attached when the value
 * is sent, reports whether any are attached, and that a serialized subject keeps delivering after
 * one subscriber's handler throws.
 */
package subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import rx.Subscription;

public class PublishSubjectTest {

    @Test
    public void deliversEachValueToCurrentSubscribersOnly() {
        PublishSubject<String> subject = PublishSubject.create();
        List<String> first = new ArrayList<>();
        List<String> late = new ArrayList<>();
        // The subscription is kept so that the first subscriber can be detached before the last
        // value.
        Subscription subscription = subject.subscribe(first::add);
        assertTrue(subject.hasObservers());

        // Trace: "a" reaches only the first subscriber, "b" reaches both, and "c" (sent after the
        // unsubscribe) reaches only the late one.
        subject.call("a");
        subject.subscribe(late::add);
        subject.call("b");
        subscription.unsubscribe();
        subject.call("c");

        assertEquals(Arrays.asList("a", "b"), first);
        assertEquals(Arrays.asList("b", "c"), late);
    }

    @Test
    public void hasNoObserversOnceAllUnsubscribe() {
        PublishSubject<Integer> subject = PublishSubject.create();
        // Unsubscribing at once leaves the subject with no observer.
        subject.subscribe(v -> { }).unsubscribe();
        assertFalse(subject.hasObservers());
    }

    @Test
    public void serializedSubjectKeepsDeliveringAfterAHandlerThrows() {
        SerializedSubject<String, String> subject = new SerializedSubject<>(PublishSubject.<String>create());
        List<String> received = new ArrayList<>();
        subject.subscribe(received::add);
        subject.subscribe(v -> { throw new IllegalStateException(v); });
        // The throwing handler's exception may or may not reach the caller; either is accepted.
        try {
            subject.call("a");
        } catch (RuntimeException expected) {
        }
        // The first subscriber must still get "b", so the throw during "a" must not stop later
        // deliveries.
        subject.call("b");
        assertEquals(Arrays.asList("a", "b"), received);
    }
}
