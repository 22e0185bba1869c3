package co.belrabex.hypersnapsdk;

/**
 * @deprecated Posts a batch of past events.
 */
@Deprecated
public interface PastEventsService {

    /**
     * The batch string is sent in the data parameter, and a plain-text reply is expected.
     */
    @nd.o_2("#past-events-batch")
    @nd.k_2({"Accept: text/plain",
            "Content-Type: application/x-www-form-urlencoded"})
    ld.c_2<Object> postPastEvents(@nd.t_2("data") String body);
}
