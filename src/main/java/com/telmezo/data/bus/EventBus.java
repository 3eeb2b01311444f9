package com.telmezo.data.bus;

import com.telmezo.data.events.EventQueues;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The application event bus: one stream of events per queue.
 */
@Singleton
public class EventBus {

    private final Map<EventQueues<?>, Subject<Object>> _subjects = new ConcurrentHashMap<>();

    @Inject
    public EventBus() {
    }

    /**
     * @return The events posted on the given queue from now on
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> queue(EventQueues<T> queue) {
        return (Observable<T>) _subject(queue);
    }

    /**
     * Post an event on the given queue.
     */
    public <T> void post(EventQueues<T> queue, T event) {
        _subject(queue).onNext(event);
    }

    private Subject<Object> _subject(EventQueues<?> queue) {
        return _subjects.computeIfAbsent(queue, q -> PublishSubject.create().toSerialized());
    }

}
