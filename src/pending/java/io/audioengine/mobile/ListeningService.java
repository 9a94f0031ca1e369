package io.audioengine.mobile;

import ei.i_2;
import ei.o_2;

/**
 * Both methods pair a Session-Key value with a request object. They differ only in path string and
 * request type.
 */
interface ListeningService {

    @o_2("analytics")
    ai.b_2<Object> sendAnalytics(@i_2("Session-Key") String userKey, @ei.a_2 AnalyticsRequest analytics);

    @o_2("migrated")
    ai.b_2<Object> migrate(@i_2("Session-Key") String tokenString, @ei.a_2 MigrationRequest request);
}
