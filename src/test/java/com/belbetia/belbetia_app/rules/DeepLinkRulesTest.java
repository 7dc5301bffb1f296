package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.linking.LinkingService.Link;

import org.junit.Test;

/** Job 2's rules: the links the app builds (notifications, shares) and the older parku:// ones parse to their screen. */
public class DeepLinkRulesTest {

    private final LinkingService linking = new LinkingService();

    @Test
    public void everyBuiltLinkParsesBackToItsLinkAndId() {
        // Every Link value is built with id-1 and parsed back, so a new link type is covered
        // without changing this test.
        for (Link link : Link.values()) {
            String uri = linking.getDeepLinkString(link, "id-1");
            DeepLink parsed = linking.getMatchingLinkDetails(uri);
            assertTrue(uri, parsed.isDeepLink());
            assertEquals(uri, link, parsed.getLink());
            // Only links whose address carries the id must return it; the others are checked for
            // their type alone.
            if (uri.contains("id-1")) {
                assertEquals(uri, "id-1", parsed.getResult());
            }
        }
    }

    @Test
    public void olderParkuLinksStillParse() {
        // The path segment is percent-decoded: %20 becomes the space in B 17.
        DeepLink parsed = linking.getMatchingLinkDetails("parku://bd/B%2017/qr");
        assertEquals(Link.BOOKING_QR, parsed.getLink());
        assertEquals("B 17", parsed.getResult());
    }

    @Test
    public void otherAddressesAreNoLinks() {
        assertFalse(linking.getMatchingLinkDetails("https://www.example/p/loc-central").isDeepLink());
        assertFalse(linking.getMatchingLinkDetails("belbetia://x/1").isDeepLink());
        // The cast picks the String overload; null still gives back a DeepLink object that reports
        // no link.
        assertFalse(linking.getMatchingLinkDetails((String) null).isDeepLink());
    }
}
