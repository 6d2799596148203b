/*
 * A small sample config, as the config download delivers it, for the README's start example and the
 * tests. Its keys are StringDecoder.decode of the numbers Main reads them with; its servers point at
 * the host and port it is given.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleConfig {

    public static JSONObject make(String version, String host, int port) throws JSONException {
        JSONArray servers = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            servers.put(new JSONObject()
                    .put(StringDecoder.decode(-19416105342604L), "Server " + i)
                    .put(StringDecoder.decode(-19824127235724L), host)
                    .put(StringDecoder.decode(-19845602072204L), String.valueOf(port))
                    .put(StringDecoder.decode(-19901436647052L), "sni.example.test")
                    .put(StringDecoder.decode(-19965861156492L), "CONNECT " + host + ":" + port + " HTTP/1.1\r\n\r\n"));
        }
        return new JSONObject()
                .put(StringDecoder.decode(-21378905396876L), version)
                .put(StringDecoder.decode(-22517071730316L), version)
                .put(StringDecoder.decode(-21902891406988L), version)
                .put("servers", servers)
                .put(StringDecoder.decode(-26438376871564L), networks("HTTP"))
                .put(StringDecoder.decode(-26477031577228L), networks("SSL"));
    }

    private static JSONArray networks(String mode) throws JSONException {
        JSONArray networks = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            networks.put(new JSONObject()
                    .put(StringDecoder.decode(-20077530306188L), mode + " network " + i)
                    .put(StringDecoder.decode(-20030285665932L), 1));
        }
        return networks;
    }
}
