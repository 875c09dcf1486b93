/*
 * Plain JUnit tests, run without Robolectric, that ask the stub server over HTTP and check the
 * JSON it answers. They cover product filtering by checked spec values, zero-based product pages,
 * and error codes listed per product or per whole series.
 */
package com.belvovik.series;

import static org.junit.Assert.assertEquals;

import com.belvovik.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The rules the product list and the error codes rest on, as the server keeps them. */
public class SeriesRulesTest {

    /**
     * Set once before the tests from the running stub server; every request URL is built on it.
     */
    private static String base;

    @BeforeClass
    public static void server() {
        base = TestSupport.server().baseUrl();
    }

    private static JSONObject get(String route, String query) throws Exception {
        // The query is sent as given, so callers must encode their own values;
        // InputStream.readAllBytes needs Java 9 or later.
        try (InputStream in = new URL(base + route + ".sp?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * specIdArray is a JSON array of groups of checked value ids; the result is how many products
     * the server returns for it.
     */
    private static int filtered(String specIdArray) throws Exception {
        return get("filterProduct", "seriesId=11&currentPage=0&pageSize=50&specIdArray="
                + URLEncoder.encode(specIdArray, "UTF-8")).getJSONArray("data").length();
    }

    @Test
    public void filterNeedsOneCheckedValueOfEveryGroup() throws Exception {
        // One group holding 1 and 2 keeps two products. Adding a group with only 4 leaves none,
        // and the groups [2] and [3] together leave the one product that has both.
        assertEquals(2, filtered("[[\"1\",\"2\"]]"));
        assertEquals(0, filtered("[[\"1\",\"2\"],[\"4\"]]"));
        assertEquals(1, filtered("[[\"2\"],[\"3\"]]"));
        // the list screen leaves a comma after a group when a later group has nothing checked
        assertEquals(1, filtered("[[\"1\"],]"));
    }

    @Test
    public void productPagesAreCountedFromZero() throws Exception {
        JSONObject first = get("productList", "seriesId=11&typerId=-1&currentPage=0&pageSize=1").getJSONObject("data");
        JSONObject second = get("productList", "seriesId=11&typerId=-1&currentPage=1&pageSize=1").getJSONObject("data");
        // countedProductNum is the total over all pages, 2, though each page holds one product;
        // page 2 is past the end and comes back empty.
        assertEquals(2, first.getInt("countedProductNum"));
        assertEquals("101", first.getJSONArray("product").getJSONObject(0).getString("id"));
        assertEquals("102", second.getJSONArray("product").getJSONObject(0).getString("id"));
        assertEquals(0, get("productList", "seriesId=11&typerId=-1&currentPage=2&pageSize=1")
                .getJSONObject("data").getJSONArray("product").length());
    }

    @Test
    public void errorCodesOfAProductOrOfTheWholeSeries() throws Exception {
        JSONObject series = get("listErrors", "seriesId=11&productId=0&currentPage=0&pageSize=2&keyword=")
                .getJSONArray("data").getJSONObject(0);
        // total counts all three codes of the series, while the page of size 2 holds only two of
        // them.
        assertEquals(3, series.getJSONObject("information").getInt("total"));
        assertEquals(2, series.getJSONArray("errorsAndFixList").length());
        JSONArray product = get("listErrors", "seriesId=11&productId=102&currentPage=0&pageSize=20&keyword=")
                .getJSONArray("data").getJSONObject(0).getJSONArray("errorsAndFixList");
        assertEquals("F1", product.getJSONObject(0).getString("errorCode"));
    }
}
