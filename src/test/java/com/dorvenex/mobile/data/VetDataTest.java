/*
 * Checks the paged vetset search and the vets of one vetset with the NETWORK_FIRST strategy. The
 * same query around a Paris point is asked for page 1 and then page 2, two results per page, and
 * the test expects the nearest first, three vetsets in reach over the two pages and the next-page
 * value of each page. The vets read for the last vetset must all belong to it and also land in
 * VetDatabase.
 */
package com.dorvenex.mobile.data;

import com.dorvenex.mobile.data.databases.VetDatabase;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.providers.VetsetProvider;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.tasks.ReadVetsTask.ReadVetsListener;
import com.dorvenex.mobile.data.tasks.ReadVetsetsTask.ReadVetsetsListener;
import com.dorvenex.mobile.data.webservices.Page;
import com.zalveza.tkmbusiness.datatasks.DataTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Vetsets found around a point, page by page, and the vets of one of them. */
@RunWith(RobolectricTestRunner.class)
public class VetDataTest extends DataTestSupport {

    /**
     * NETWORK_FIRST instead of the NETWORK_REQUIRED constant of the base class.
     */
    private static final DataTask.DataStrategy FIRST = DataTask.DataStrategy.NETWORK_FIRST;

    @Test
    public void vetsetsAroundParisOverTwoPagesThenTheVetsOfOne() {
        Object[] first = expect("readVetsetsSuccess", ReadVetsetsListener.class,
                l -> VetsetProvider.read(ctx, l, 5, FIRST, 1, 2, 48.8566f, 2.3522f, 10000));
        List<?> vetsets = (List<?>) first[0];
        assertEquals(2, vetsets.size());
        // The second element of the callback is the Page, whose next names the following page.
        assertEquals("2", ((Page) first[1]).next);
        assertEquals("Clinique vétérinaire du Marais", ((Vetset) vetsets.get(0)).name); // nearest first

        Object[] second = expect("readVetsetsSuccess", ReadVetsetsListener.class,
                l -> VetsetProvider.read(ctx, l, 5, FIRST, 2, 2, 48.8566f, 2.3522f, 10000));
        List<?> last = (List<?>) second[0];
        assertEquals(1, last.size()); // Versailles and Lyon are out of reach
        // The second page reports the same next value as the first; only its single item shows the
        // results ran out.
        assertEquals("2", ((Page) second[1]).next);

        Vetset batignolles = (Vetset) last.get(0);
        List<?> vets = (List<?>) expect("readVetsSuccess", ReadVetsListener.class,
                l -> VetProvider.readVets(ctx, l, 5, FIRST, batignolles.id))[0];
        assertEquals(3, vets.size());
        // Every vet belongs to the vetset asked for, and all three are stored locally as well.
        for (Object vet : vets) assertEquals(batignolles.id, ((Vet) vet).vetset);
        assertEquals(3, VetDatabase.getInstance(ctx).getResources().size());
    }
}
