package com.telmezo.data.rx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.functions.Consumer;

/**
 * Consumer that logs a failure of _accept instead of ending the subscription.
 */
public abstract class DefaultConsumer<T> implements Consumer<T> {

    private static Logger LOGGER = LoggerFactory.getLogger(DefaultConsumer.class);

    @Override
    public final void accept(T value) {
        try {
            _accept(value);
        } catch (Exception e) {
            LOGGER.error("Unable to consume " + value, e);
        }
    }

    protected abstract void _accept(T value) throws Exception;

}
