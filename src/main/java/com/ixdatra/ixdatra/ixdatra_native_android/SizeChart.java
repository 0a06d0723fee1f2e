/*
 * Shows a size chart in a WebView, built from a JSON string passed in the launching intent under
 * "result". onCreate parses that string into jsonObject, CreateHTML turns its optional "image" and
 * its "size_chart" array into one HTML page held in the html field, and onCreate then loads that
 * page against the assets folder. createTitles writes the header row from the first chart entry
 * and createFields writes one row per entry, so every row's column layout follows the first
 * entry's.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SizeChart extends AppCompatActivity {

    /**
     * Parsed intent payload that CreateHTML reads; it has to be set before CreateHTML runs.
     */
    private JSONObject jsonObject;
    private WebView webView;
    /**
     * Page text filled by CreateHTML; it is empty until then, so loading it earlier would show a
     * blank page.
     */
    private String html = "";
    private int row = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_chart);

        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.activity_size_chart_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SizeChart.this.finish();
            }
        });

        webView = (WebView)findViewById(R.id.activity_size_chart_webview);

        // JavaScript is on and the user agent is fixed. The page starts zoomed out with the
        // built-in zoom controls, so a wide table fits on screen and can still be enlarged.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Android");
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setBuiltInZoomControls(true);

        try {
            // This must run after jsonObject is parsed and before loadDataWithBaseURL, because it
            // fills html. A missing key throws JSONException, which is only printed here.
            CreateHTML();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The assets base URL lets the stylesheet's relative font paths, such as
        // fonts/Helvetica.ttf, load from the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html","UTF-8", null);

    }

    /**
     * Builds the whole page as one string: inline styles, an optional image, then a table made of
     * the header from createTitles followed by the rows from createFields. The image tag is
     * written only when "image" is present and not JSON null, and its value is appended as a path
     * to a fixed host.
     */
    private void CreateHTML() throws JSONException {

        // the first chart row decides which columns the header shows
        JSONObject firstRow = jsonObject.getJSONArray("size_chart").getJSONObject(0);

        html = "<head>\n" +
                "\t<style >\n" +
                "\t\t@font-face {\n" +
                "            font-family: Yekan;\n" +
                "            src: url('fonts/IRANSans_Light.ttf');\n" +
                "        }\n" +
                "\n" +
                "        @font-face {\n" +
                "            font-family: Helvetica;\n" +
                "            src: url('fonts/Helvetica.ttf');\n" +
                "        }\n" +
                "\n" +
                "\n" +
                "        *\n" +
                "        {\n" +
                "        \tfont-family: Yekan;\n" +
                "\t\t\tfont-size: 10px;\n" +
                "        }\n" +
                "\t\t.modal_size_chart\n" +
                "\t\t{\n" +
                "\t\t\ttext-align: center;\n" +
                "\t\t\tpadding: 16px;\n" +
                "\t\t}\n" +
                "\t\t.modal_size_chart .image-size-chart {\n" +
                "\t\t    width: 50%;\n" +
                "\t\t    padding-top: 20px;\n" +
                "\t\t    max-width: 160px;\n" +
                "\t\t}\n" +
                "\t\t.modal_size_chart table {\n" +
                "\t\t    margin: auto;\n" +
                "\t\t}\n" +
                "\n" +
                "\t\t.modal_size_chart table td {\n" +
                "\t\t    padding: 6px 10px;\n" +
                "\t\t    white-space: nowrap;\n" +
                "\t\t    font-size: 10px;\n" +
                "\t\t}\n" +
                "\n" +
                "\t\t.modal_size_chart table tr td {\n" +
                "\t\t    border: 1px solid #eee;\n" +
                "\t\t    text-align: center;\n" +
                "\t\t}\n" +
                "\t\t\n" +
                "\n" +
                "\t\t.modal_size_chart table tr td:first-child {\n" +
                "\t\t    \n" +
                "\t\t    font-size: 12px;\n" +
                "\t\t    font-weight: 600;\n" +
                "\t\t    background-color: #bbb;\n" +
                "\t\t    color: white;\n" +
                "\t\t}\n" +
                "\t\t\n" +
                "\n" +
                "\t\t.modal_size_chart table tr:first-child td {\n" +
                "\t\t    \n" +
                "\t\t    font-size: 12px;\n" +
                "\t\t    font-weight: 600;\n" +
                "\t\t    background-color: #888;\n" +
                "\t\t    color: white;\n" +
                "\t\t}\n" +
                "\n" +
                "\t\t.modal_size_chart table tr:first-child td p {\n" +
                "\t\t    display: block;\n" +
                "\t\t    margin: 0;\n" +
                "\t\t    font-size: 8px;\n" +
                "\t\t    margin-bottom: -2px;\n" +
                "\t\t}\n" +
                "\t\t\n" +
                "\t\ttable,tr,td\n" +
                "      {\n" +
                "          border-collapse: collapse;\n" +
                "          /*font-size: 10px;*/\n" + "\n"+
                "      }\n" +
                "\n" +
                "\t</style>\n" +
                "</head>\n" +
                "<body class=\"modal_size_chart\">\n" +
                (jsonObject.isNull("image") ? "" : ("\t<img style=\"\" src=\"" + "http://shop.example" + jsonObject.getString("image") + "\" class=\"image-size-chart\">\n")) +
                "\t<table>\n" +
                "                    <tbody>\n" +
                createTitles(firstRow)+
                createFields(jsonObject.getJSONArray("size_chart"))+
                "                </tbody></table>\n" +
                "</body>";



    }

    /**
     * Builds the header row from one chart entry: a blank corner cell above the label column, a UK
     * and a US cell only when the entry has those keys, then one cell per element of its
     * properties array. Each of those cells is titled with the first key of the property object
     * and carries a small unit note. For {uk_size:..., properties:[{chest:...},{waist:...}]} the
     * header reads blank, UK, chest, waist.
     */
    private String createTitles(JSONObject json) throws JSONException {

        String temp = "                    \t<tr >\n" +
                "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">  \n" +
                "                        \t\t\n" +
                "                        \t</td>\n";
        if(json.has("uk_size"))
            temp +=         "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">UK\n" +
                        "                        \t</td>\n";

        if(json.has("us_size"))
            temp +=         "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">US\n" +
                        "                        \t</td>\n";

        row += json.getJSONArray("properties").length();

        for(int i=0;i<json.getJSONArray("properties").length();i++)
            temp +=     "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">" + json.getJSONArray("properties").getJSONObject(i).keys().next() +
                    "\n                        \t\t<p ng-if=\"item.label != 'US' &amp;&amp; item.label != 'UK'\">(سانتی متر)</p>\n" +
                    "                        \t</td>\n";
        temp +=     "                    \t</tr>\n";

        return temp;
    }

    /**
     * Emits one table row per chart entry: its label, then uk_size and us_size where present, then
     * each property's value. Cells line up under the header only when each entry has the same
     * uk/us keys and the same property order as the first entry. For example, {label:"S",
     * uk_size:"8", properties:[{chest:"90"},{waist:"70"}]} gives the cells S, 8, 90, 70.
     */
    private String createFields(JSONArray json) throws JSONException {
        String temp = "";
        for(int i=0;i<json.length();i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            temp += "                    \t<tr class=\"\" ng-repeat=\"items in sizechart\">\n" +
                    "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">" + jsonObject.getString("label") +
                    "\n                        \t</td>\n";
            if (jsonObject.has("uk_size"))
                temp += "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">" + jsonObject.getString("uk_size") +
                        "\n                        \t</td>\n";
            if (jsonObject.has("us_size"))
                temp += "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">" + jsonObject.getString("us_size") +
                        "\n                        \t</td>\n";
            // keys().next() takes each property object's first key, so each object is expected to
            // hold one key; an empty object makes next() throw NoSuchElementException.
            for (int j = 0; j < jsonObject.getJSONArray("properties").length(); j++)
                temp += "                        \t<td class=\"ng-binding\" ng-repeat=\"item in items\">" +
                        jsonObject.getJSONArray("properties").getJSONObject(j).getString(
                                jsonObject.getJSONArray("properties").getJSONObject(j).keys().next()) +
                        "\n                        \t</td>\n";
            temp += "                    \t</tr>\n";
        }
        return temp;
    }

}
