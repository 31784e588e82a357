/*
 * Exercises the Java wrappers of the native types without a directory: StringVector sizing and
 * bounds, StringVectorTable copying and case-insensitive keys, and the plain value holders
 * ResolveSidResponse and TabWinLDAPException.
 */
package com.elverel.winldap.dll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NativeTypesTest {

    @Test
    public void stringVectorGrowsAndIsReadAndWrittenWithinRange() {
        // The constructor argument sets the starting size, not the capacity: two empty strings
        // come first, add and push both append, and set(0) then gives z, "", a, b.
        StringVector vector = new StringVector(2);
        vector.add("a");
        vector.push("b");
        vector.set(0, "z");
        assertEquals(Arrays.asList("z", "", "a", "b"), new ArrayList<Object>(vector));
        // reserve raises only the capacity; after clear, reads and writes at any index, including
        // negative ones, throw IndexOutOfBoundsException.
        vector.reserve(10);
        assertTrue(vector.capacity() >= 10);
        vector.clear();
        assertTrue(vector.isEmpty());
        assertThrows(IndexOutOfBoundsException.class, () -> vector.get(0));
        assertThrows(IndexOutOfBoundsException.class, () -> vector.set(-1, "x"));
        vector.delete();
    }

    @Test
    public void stringVectorTableKeepsCopiesByNameIgnoringCase() {
        StringVectorTable table = new StringVectorTable();
        StringVector values = new StringVector();
        values.push("Alice");
        table.put("displayName", values);
        // put stores a copy and get returns a copy, so neither push reaches the table; a missing
        // key reads as an empty vector, and keys keeps the case first used.
        values.push("pushed after put");

        StringVector read = table.get("DISPLAYNAME");
        read.push("pushed after get");
        assertEquals(Arrays.asList("Alice"), new ArrayList<Object>(table.get("displayname")));
        assertTrue(table.get("mail").isEmpty());
        assertEquals(Arrays.asList("displayName"), new ArrayList<Object>(table.keys()));
        table.delete();
    }

    @Test
    public void resolveSidResponseAndExceptionHoldTheirValues() {
        ResolveSidResponse response = new ResolveSidResponse();
        response.setDomain("localhost");
        response.setDomainHost("dc1.localhost");
        response.setName("asmith");
        response.setType(1);
        assertEquals(Arrays.asList("localhost", "dc1.localhost", "asmith", 1L),
                Arrays.asList(response.getDomain(), response.getDomainHost(), response.getName(), response.getType()));

        TabWinLDAPException exc = new TabWinLDAPException(49, "Invalid credentials");
        assertEquals(49, exc.getCode());
        assertEquals("Invalid credentials", exc.getMessage());
    }

}
