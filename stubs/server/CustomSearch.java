// Stand-in of Google's Custom Search JSON API (GET /customsearch/v1) in the server replacement: a picture address is its own picture.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class CustomSearch {
    private CustomSearch() {
    }

    /** For a q that is the address of a .png, .jpg, .jpeg or .gif picture, that picture as items[0].pagemap.cse_image[0].src; else no items. */
    static void handle(HttpExchange x) throws IOException {
        String q = "";
        for (String pair : String.valueOf(x.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("q=")) {
                q = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8).trim();
            }
        }
        JsonObject answer = new JsonObject();
        if (q.matches("(?i)\\S+\\.(png|jpe?g|gif)([?#]\\S*)?")) {
            JsonObject image = new JsonObject(), pagemap = new JsonObject(), item = new JsonObject();
            image.addProperty("src", q);
            pagemap.add("cse_image", new JsonArray());
            pagemap.getAsJsonArray("cse_image").add(image);
            item.add("pagemap", pagemap);
            answer.add("items", new JsonArray());
            answer.getAsJsonArray("items").add(item);
        }
        try {
            ChaxterServer.send(x, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }
}
