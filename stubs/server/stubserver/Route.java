package stubserver;

/** One path of the stand-in API server. */
public interface Route {
    Reply handle(Req req) throws Exception;
}
