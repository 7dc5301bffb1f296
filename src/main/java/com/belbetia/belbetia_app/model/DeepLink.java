/*
 * Matches a URI against each LinkingService.Link in declaration order and keeps the first link
 * whose matcher matches the whole URI, together with that link's pattern string. After
 * construction, getResult reads capture groups from the kept matcher and URL-decodes them.
 */
package com.belbetia.belbetia_app.model;

import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.linking.LinkingService;

import java.net.URLDecoder;
import java.util.regex.Matcher;

/**
 * This class is used to check against given uri's if the uri matches a list of
 * deep links we are interested / expecting to get.
 */
public class DeepLink {

    private String pattern;
    private String uri;
    private boolean matches;
    /**
     * Holds the matcher of the last link tried; when nothing matches, it belongs to the final link
     * in the enum.
     */
    private Matcher matcher;
    private LinkingService.Link link;

    public DeepLink(String aUri) {
        // A null URI leaves every field unset, so isDeepLink is false and getMatcher returns null.
        if (aUri == null) {
            return;
        }

        LinkingService service = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);

        uri = aUri;

        for (LinkingService.Link link : LinkingService.Link.values()) {
            matcher = service.getMatcher(aUri, link);

            // matches() requires the whole URI to fit the pattern, not just a prefix.
            if (matcher.matches()) {
                matches = true;
                pattern = service.getDeepLinkString(link);
                this.link = link;
                break;
            }
        }
    }

    public boolean isDeepLink() {
        return matches;
    }

    public LinkingService.Link getLink() {
        return link;
    }

    public Matcher getMatcher() {
        return matcher;
    }

    public String getUri() {
        return uri;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Any failure returns null instead of throwing: a missing group, an unmatched matcher, or no
     * matcher at all.
     */
    public String getResult(int aIndex) {
        try {
            return URLDecoder.decode(matcher.group(aIndex), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public String getResult() {
        return getResult(1);
    }

    @Override
    public String toString() {
        // Uses Object's toString for URIs that did not match, because getLink would be null.
        return isDeepLink() ? String.format("%s:%s", getLink().toString(), getUri()) : super.toString();
    }
}
