/*
 * Holds one token bucket that allows bursts of up to 20 requests and refills at 10 per minute,
 * about one token every six seconds.
 */
package de.quanerio.clansystem.utils.api.rest.routes.security;

import io.github.bucket4j.Bucket;

import java.time.Duration;

import lombok.Getter;

public class RateLimitedHandler {

    @Getter
    private final Bucket bucket = Bucket.builder()
            .addLimit(limit -> limit.capacity(20).refillGreedy(10, Duration.ofMinutes(1)))
            .build();
}
