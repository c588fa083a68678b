package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 8: the replacement server answers a category it does not have with 404, and the online background list takes
 * its failure path: the grid stays empty and the screen stays open for another choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageServerMissingCategoryTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static PhotoJodeBackgroundImageActivity open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoJodeBackgroundImageActivity.class);
        intent.putExtra("CATEGORY", category);
        return Robolectric.buildActivity(PhotoJodeBackgroundImageActivity.class, intent).setup().get();
    }

    @Test
    public void missingCategoryLeavesTheListEmpty() {
        PhotoJodeBackgroundImageActivity missing = open("weddings");
        // A category the server has, asked at the same time: once it is listed, the other answer is in too.
        PhotoJodeBackgroundImageActivity known = open("nature");
        GridView knownGrid = known.findViewById(R.id.gridView);
        assertTrue(TestSupport.waitFor(() -> knownGrid.getAdapter() != null, 5000));
        TestSupport.idle(300);

        assertNull(((GridView) missing.findViewById(R.id.gridView)).getAdapter());
        assertFalse(missing.isFinishing());
    }
}
