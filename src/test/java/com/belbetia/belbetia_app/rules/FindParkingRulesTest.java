/*
 * Checks OffstreetParkingService's filtering and sorting and PriceFormatter's price text on groups
 * and locations built from JSON with the app's Gson. The three group strings differ in type,
 * options, bookability, rates and free spaces, so the asserts pin down which groups each filter
 * keeps and how each sort orders them. The price sort is also checked to return a new list and
 * leave its input in its original order.
 */
package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;

import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the finding-parking jobs rest on: filters, sorting and the price shown for a time span. */
@RunWith(AppTestRunner.class)
public class FindParkingRulesTest {

    /**
     * Bookable garage with barrier and indoor, an hourly rate of 300 and a daily rate of 2400 in
     * cents (exponent -2), and 1 of 2 spaces free.
     */
    private static final String GARAGE = "{id:'garage',type:'professional-garage',options:['barrier','indoor'],bookable:true,"
            + "price:{currency:'EUR',currency_exponent:-2,total:300,rate_hourly:300,rate_daily:2400},availability:{maximum:2,current:1}}";
    /**
     * Not bookable, a daily rate only, and no current count, so its free spaces are unknown.
     */
    private static final String PARK_AND_RIDE = "{id:'ride',type:'park-and-ride',options:['disabled'],bookable:false,"
            + "price:{currency:'EUR',currency_exponent:-2,total:400,rate_daily:400},availability:{maximum:120}}";
    /**
     * Bookable, barrier only, no total or rates, and 0 of 3 spaces free.
     */
    private static final String FULL = "{id:'full',type:'off-street',options:['barrier'],bookable:true,"
            + "price:{currency:'EUR',currency_exponent:-2},availability:{maximum:3,current:0}}";

    private OffstreetParkingService service;

    @Before
    public void setUp() {
        // The app's start (SystemService, which loads the API settings the service reads) first,
        // as on a device, where Home comes up only after it.
        SystemService.getInstance();
        service = OffstreetParkingService.getInstance();
    }

    @Test
    public void filtersKeepOnlyGroupsWithWhatTheyAskForAndNullSetsKeepAll() {
        List<Group> groups = Arrays.asList(group(GARAGE), group(PARK_AND_RIDE), group(FULL));

        // null for every set means no filtering.
        assertEquals(ids("garage", "ride", "full"), ids(service.getFilteredParkingSpaces(groups, null, null, null, null)));
        assertEquals(ids("ride"), ids(service.getFilteredParkingSpaces(groups, null, null, null, set("park-and-ride"))));
        // Every option asked for must be present: full has barrier but not indoor.
        assertEquals(ids("garage"), ids(service.getFilteredParkingSpaces(groups, null, null, set("barrier", "indoor"), null)));
        // Only the garage has an hourly rate; ride has a daily rate only, and full has none.
        assertEquals(ids("garage"), ids(service.getFilteredParkingSpaces(groups, null, set("rate_hourly"), null, null)));
        // not_bookable in the first set drops the group marked bookable:false.
        assertEquals(ids("garage", "full"), ids(service.getFilteredParkingSpaces(groups, set("not_bookable"), null, null, null)));
        // not_available drops full, whose current count is 0, but keeps ride, whose count is
        // unknown; the empty rate and option sets filter nothing.
        assertEquals(ids("garage", "ride"), ids(service.getFilteredParkingSpaces(groups, set("not_available"), new HashSet<>(), new HashSet<>(), null)));
    }

    @Test
    public void priceSortPutsFreeFirstThenCheapestThenUnpricedAndLeavesTheListAlone() {
        ParkingLocation unpriced = location("unpriced", FULL);
        ParkingLocation dear = location("dear", PARK_AND_RIDE);
        ParkingLocation cheap = location("cheap", GARAGE);
        ParkingLocation free = location("free", "{id:'free',type:'off-street',bookable:true,availability:{maximum:5},"
                + "price:{currency:'EUR',currency_exponent:-2,total:0,rate_hourly:0,rate_daily:0,rate_weekly:0,rate_monthly:0}}");
        List<ParkingLocation> found = Arrays.asList(unpriced, dear, cheap, free);

        // Ascending by price orders the totals 0, 300 and 400, and puts the location whose group
        // has no total last.
        List<ParkingLocation> sorted = service.sortParkingSpacesBySelectedOption(found, OffstreetParkingService.PRICE,
                OffstreetParkingService.SortDirection.ASCENDING);

        assertEquals(Arrays.asList(free, cheap, dear, unpriced), sorted);
        // The input list keeps its order, so the sort works on a copy.
        assertEquals(Arrays.asList(unpriced, dear, cheap, free), found);
    }

    @Test
    public void availabilitySortPutsTheLargestShareOfFreeSpacesFirstThenUnknownThenFull() {
        // Each location carries its own availability, and that availability decides this order.
        ParkingLocation full = location("full", FULL, "{maximum:3,current:0}", true);
        ParkingLocation unknown = location("unknown", PARK_AND_RIDE, "{maximum:120}", false);
        ParkingLocation large = location("large", GARAGE, "{maximum:20,current:8}", true);
        ParkingLocation small = location("small", GARAGE, "{maximum:4,current:3}", true);

        List<ParkingLocation> sorted = service.sortParkingSpacesBySelectedOption(Arrays.asList(full, unknown, large, small),
                OffstreetParkingService.AVAILABILITY, OffstreetParkingService.SortDirection.ASCENDING);

        // Shares of free spaces: small 3/4 = 75 %, large 8/20 = 40 %, unknown has no current
        // count, full 0/3.
        assertEquals(Arrays.asList(small, large, unknown, full), sorted);
    }

    @Test
    public void priceForTheSpanShowsItsTotalAndAPeriodPriceItsRate() {
        // A total of 300 at exponent -2 reads as 3.00 EUR.
        assertEquals("3.00 EUR", PriceFormatter.getPriceInfo(RuntimeEnvironment.getApplication(), group(GARAGE)));
        // A group with a period shows a rate for that period; for a total of 250 it is expected to
        // read 2 EUR per hour, without decimals.
        assertEquals("2 EUR per hour", PriceFormatter.getPriceInfo(RuntimeEnvironment.getApplication(),
                group("{id:'h',price:{currency:'EUR',currency_exponent:-2,total:250,period:'hour'}}")));
    }

    private static Group group(String json) {
        // The strings use single quotes and unquoted names, which Gson's fromJson accepts.
        return AppHelper.getGson().fromJson(json, Group.class);
    }

    private static ParkingLocation location(String id, String group) {
        // Defaults to one space and bookable.
        return location(id, group, "{maximum:1}", true);
    }

    /**
     * Wraps one group's JSON in a location with its own id, bookable flag and availability.
     */
    private static ParkingLocation location(String id, String group, String availability, boolean bookable) {
        return AppHelper.getGson().fromJson("{id:'" + id + "',bookable:" + bookable + ",availability:" + availability
                + ",parking_space_groups:[" + group + "]}", ParkingLocation.class);
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    private static Set<String> ids(String... ids) {
        // Sorted sets make the comparisons independent of the order in which the service returns
        // groups.
        return new TreeSet<>(Arrays.asList(ids));
    }

    private static Set<String> ids(List<Group> groups) {
        Set<String> ids = new TreeSet<>();
        for (Group group : new ArrayList<>(groups)) {
            ids.add(group.getId());
        }
        return ids;
    }
}
