/*
 * Wraps one shared Gson and one JsonParser to turn JSON text into objects and objects into JSON,
 * catching parse errors instead of throwing them. On failure the convert methods print the stack
 * trace and return what they have: a partial or empty list, or null.
 */
package daily.remind.drinkwater.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonHelper {

    static Gson gson = new Gson();
    static JsonParser jsonParser = new JsonParser();

    public static <T> List<T> convertEntities(String json, Class<T> tClass) {

        List<T> infoList = new ArrayList<T>();

        try {
            // getAsJsonArray throws when the root is not an array, so a JSON object, malformed
            // text or a null json yields an empty list.
            JsonArray array = jsonParser.parse(json.toString()).getAsJsonArray();
            for (final JsonElement elem : array) {
                infoList.add(gson.fromJson(elem, tClass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoList;
    }

    public static <T> T convertEntity(String json, Class<T> tClass) {

        T info = null;
        try {
            info=gson.fromJson(json.toString(), tClass);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static String objectToJSONString(Object object){
        return gson.toJson(object);
    }
}
