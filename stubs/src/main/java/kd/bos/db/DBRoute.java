/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;

/** A route key; every route reaches the one embedded database. */
public class DBRoute {
    public static final DBRoute basedata = new DBRoute("basedata");
    public static final DBRoute meta = new DBRoute("meta");
    private final String routeKey;

    public DBRoute(String routeKey) { this.routeKey = routeKey; }

    public static DBRoute of(String routeKey) { return new DBRoute(routeKey); }

    public String getRouteKey() { return routeKey; }
}
