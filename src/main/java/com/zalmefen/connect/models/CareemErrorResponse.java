package com.zalmefen.connect.models;

/**
 * Gson target for the body of a failed ride time estimate. Only its presence matters to the
 * callers: any JSON object parses into it and marks the ride service as unavailable.
 */
public class CareemErrorResponse {
}
