// Stand-in for the game's server (not rebuilt here): HTTP on 127.0.0.1, the day's present once per
// calendar day and the pending interstitial reward once.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameServer
{
    private final HttpServer server;
    private String lastPresentDay = "";
    private int pendingReward;

    /** port 0 takes a free one */
    public GameServer(int port, int pendingReward) throws IOException
    {
        this.pendingReward = pendingReward;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/daily_present", exchange -> answer(exchange, dailyPresent()));
        server.createContext("/interstitial_reward", exchange -> answer(exchange, takeReward()));
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    private synchronized String dailyPresent()
    {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if(today.equals(lastPresentDay)) return "";
        return lastPresentDay = today;
    }

    private synchronized String takeReward()
    {
        int points = pendingReward;
        pendingReward = 0;
        return String.valueOf(points);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException
    {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
