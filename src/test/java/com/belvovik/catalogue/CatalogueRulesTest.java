/*
 * Calls the stub server's endpoints directly over HTTP, with no app in between, and checks the
 * rules the home grid depends on. Subscriptions keep the order in which they were made or saved,
 * refused calls answer with RtnCode 0, and series pages count from zero. Each test takes a fresh
 * user id from the store, so no subscriptions carry over from another test.
 */
package com.belvovik.catalogue;

import static org.junit.Assert.assertEquals;

import com.belvovik.TestSupport;
import com.belvovik.stubserver.StubServer;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The server's rules the home page rests on: the order of subscriptions and paging. */
public class CatalogueRulesTest {
    private final StubServer server = TestSupport.server();

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String endpoint, String... params) throws Exception {
        // Builds base + endpoint + ".sp?" and then one key=value& for each pair; for example,
        // ("userId", "7", "IdArray", "[3]") gives "addModule.sp?userId=7&IdArray=%5B3%5D&". The
        // params must come in pairs, and an odd count throws.
        StringBuilder url = new StringBuilder(server.baseUrl() + endpoint + ".sp?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // Gson reads the reply into a plain Map, so every JSON number comes back as a Double;
            // this is why RtnCode is compared with 0.0.
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> names(Map<String, Object> reply, String listKey, String nameKey) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) reply.get(listKey)) {
            names.add(String.valueOf(row.get(nameKey)));
        }
        return names;
    }

    @Test
    public void subscriptionsKeepTheirOrderAndAnEmptyOrderChangesNothing() throws Exception {
        String user = String.valueOf(server.store.nextId());
        get("addModule", "userId", user, "IdArray", "[3]");
        get("addModule", "userId", user, "IdArray", "[1]");
        // Module 3 was added before module 1, so it is listed first.
        assertEquals(List.of("热水器与洗衣机", "空调"), names(get("moduleList", "userId", user), "moduleList", "mname"));
        get("updateOrderNum", "userId", user, "IdArray", "[1,3]");
        assertEquals(List.of("空调", "热水器与洗衣机"), names(get("moduleList", "userId", user), "moduleList", "mname"));
        get("updateOrderNum", "userId", user, "IdArray", "[]");
        assertEquals(List.of("空调", "热水器与洗衣机"), names(get("moduleList", "userId", user), "moduleList", "mname"));
        get("addModule", "userId", user, "IdArray", "[2]");
        assertEquals(List.of("空调", "热水器与洗衣机", "冰箱"), names(get("moduleList", "userId", user), "moduleList", "mname"));
    }

    @Test
    public void unsubscribingWhatIsNotSubscribedIsRefused() throws Exception {
        String user = String.valueOf(server.store.nextId());
        assertEquals(0.0, get("delSubscribe", "userId", user, "moduleId", "1").get("RtnCode"));
        // A subscription with no userId is refused as well.
        assertEquals(0.0, get("addModule", "IdArray", "[1]").get("RtnCode"));
    }

    @Test
    public void pagesCountFromZero() throws Exception {
        // With pageSize 2, page 0 holds series 1 and 2, page 1 holds series 3 and 4, and page 2 is
        // past the end and empty.
        assertEquals(List.of("KFR-35GW 系列", "KFR-50LW 系列"),
                names(get("getSeriesListById", "moduleId", "1", "currentPage", "0", "pageSize", "2"), "seriesList", "seriesName"));
        assertEquals(List.of("KFR-26GW 系列", "云佳 系列"),
                names(get("getSeriesListById", "moduleId", "1", "currentPage", "1", "pageSize", "2"), "seriesList", "seriesName"));
        assertEquals(List.of(),
                names(get("getSeriesListById", "moduleId", "1", "currentPage", "2", "pageSize", "2"), "seriesList", "seriesName"));
    }
}
