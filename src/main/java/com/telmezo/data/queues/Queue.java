package com.telmezo.data.queues;

/**
 * A named queue of jobs, with the factory that rebuilds its stored jobs.
 */
public class Queue {

    private final String _name;
    /**
     * True if the jobs run while the app is in the background too
     */
    private final boolean _backgroundActive;
    private final JobFactory _factory;

    private Queue(Builder builder) {
        _name = builder._name;
        _backgroundActive = builder._backgroundActive;
        _factory = builder._factory;
    }

    public String getName() {
        return _name;
    }

    public JobFactory getFactory() {
        return _factory;
    }

    /**
     * Queue builder.
     */
    public static class Builder {

        private final String _name;
        private boolean _backgroundActive;
        private JobFactory _factory;

        public Builder(String name) {
            _name = name;
        }

        public Builder backgroundActive(boolean backgroundActive) {
            _backgroundActive = backgroundActive;
            return this;
        }

        public Builder factory(JobFactory factory) {
            _factory = factory;
            return this;
        }

        public Queue build() {
            return new Queue(this);
        }

    }

}
