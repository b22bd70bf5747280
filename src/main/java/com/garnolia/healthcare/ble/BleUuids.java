/*
 * Holds a fixed table of Bluetooth UUID constants in two nested holder classes, one of
 * characteristic identifiers and one of service identifiers. Every entry is built the same way: a
 * four-hex-digit short code is placed into the Bluetooth Base UUID
 * 0000xxxx-0000-1000-8000-00805F9B34FB and the text is parsed with UUID.fromString, so each field
 * name's hex suffix matches the short code inside its value. There are no methods and no mutable
 * state. Callers read the fields directly and compare them against UUIDs obtained elsewhere, which
 * must be done with equals because each field is its own object created at class initialization.
 */
package com.garnolia.healthcare.ble;

import java.util.UUID;

/**
 * Outer holder with no fields or methods of its own; it only gives the two nested tables a shared
 * prefix, so references read as BleUuids.CharacteristicUuids.characteristic2A7E or
 * BleUuids.ServiceUuids.service1811. It declares no constructor, so the default public one exists
 * and an instance can be created, but that instance carries nothing.
 */
public class BleUuids {
    /**
     * Static nested class whose fields all hold short codes in the 0x2A00 to 0x2AB5 range. Being
     * static, it is initialized on first access to any of its fields, independently of
     * ServiceUuids, and all of its UUID objects are then created at once in textual order. The
     * fields are not in numeric order, so find entries by name rather than by position. In every
     * entry the name suffix equals the short code embedded in the string.
     */
    public static class CharacteristicUuids {
        /**
         * Worked example of how each entry resolves: the string
         * 00002A7E-0000-1000-8000-00805f9b34fb splits at the hyphens into groups that
         * UUID.fromString packs into two longs, giving most significant bits 0x00002A7E00001000
         * and least significant bits 0x800000805F9B34FB. Only the 16 bits 0x2A7E differ between
         * entries; the other 112 bits are the shared base. Calling toString on the result gives
         * back the same text in lowercase.
         */
        public static final UUID characteristic2A7E = UUID.fromString("00002A7E-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * The toLowerCase call does not change the resulting value: UUID.fromString reads hex
         * digits in either case, so 2A84 and 2a84 yield the same bits. These fields therefore
         * compare equal to UUIDs parsed from uppercase or lowercase text alike.
         */
        public static final UUID characteristic2A84 = UUID.fromString("00002A84-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * If any string in this class were malformed, UUID.fromString would throw
         * IllegalArgumentException during static initialization. The JVM reports that as
         * ExceptionInInitializerError on the first access and NoClassDefFoundError on later ones,
         * which makes every field in this nested class unusable, not only the bad entry.
         */
        public static final UUID characteristic2A7F = UUID.fromString("00002A7F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A80 = UUID.fromString("00002A80-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * These fields are not compile-time constants, because UUID is neither a primitive nor a
         * String, so they cannot serve as switch case labels. Code that picks a branch from a
         * received UUID has to use a chain of equals checks or a map keyed by these objects. A map
         * works because UUID implements equals and hashCode by value.
         */
        public static final UUID characteristic2A5A = UUID.fromString("00002A5A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A43 = UUID.fromString("00002A43-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A42 = UUID.fromString("00002A42-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * UUID objects are immutable, and static initialization publishes final fields to every
         * thread that later reads them. These references can therefore be shared across threads
         * without copying or locking.
         */
        public static final UUID characteristic2A06 = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A44 = UUID.fromString("00002A44-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A3F = UUID.fromString("00002A3F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AB3 = UUID.fromString("00002AB3-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A81 = UUID.fromString("00002A81-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A82 = UUID.fromString("00002A82-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A83 = UUID.fromString("00002A83-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A58 = UUID.fromString("00002A58-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A73 = UUID.fromString("00002A73-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A72 = UUID.fromString("00002A72-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A01 = UUID.fromString("00002A01-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA3 = UUID.fromString("00002AA3-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * Comparing with == only succeeds when the other side is this same object. A UUID parsed
         * separately from the same text is a different object, so == gives false even though
         * equals gives true.
         */
        public static final UUID characteristic2A19 = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A49 = UUID.fromString("00002A49-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A35 = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A9B = UUID.fromString("00002A9B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A9C = UUID.fromString("00002A9C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A38 = UUID.fromString("00002A38-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA4 = UUID.fromString("00002AA4-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA5 = UUID.fromString("00002AA5-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A22 = UUID.fromString("00002A22-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A32 = UUID.fromString("00002A32-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A33 = UUID.fromString("00002A33-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA6 = UUID.fromString("00002AA6-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA8 = UUID.fromString("00002AA8-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA7 = UUID.fromString("00002AA7-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AAB = UUID.fromString("00002AAB-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AAA = UUID.fromString("00002AAA-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AAC = UUID.fromString("00002AAC-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA9 = UUID.fromString("00002AA9-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A5C = UUID.fromString("00002A5C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A5B = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A2B = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A66 = UUID.fromString("00002A66-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A65 = UUID.fromString("00002A65-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A63 = UUID.fromString("00002A63-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A64 = UUID.fromString("00002A64-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A99 = UUID.fromString("00002A99-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A85 = UUID.fromString("00002A85-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A86 = UUID.fromString("00002A86-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A08 = UUID.fromString("00002A08-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A0A = UUID.fromString("00002A0A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A09 = UUID.fromString("00002A09-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A7D = UUID.fromString("00002A7D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A00 = UUID.fromString("00002A00-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A7B = UUID.fromString("00002A7B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A56 = UUID.fromString("00002A56-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A0D = UUID.fromString("00002A0D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A6C = UUID.fromString("00002A6C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A87 = UUID.fromString("00002A87-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A0C = UUID.fromString("00002A0C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A88 = UUID.fromString("00002A88-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A89 = UUID.fromString("00002A89-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A26 = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A8A = UUID.fromString("00002A8A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A8B = UUID.fromString("00002A8B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AB2 = UUID.fromString("00002AB2-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A8C = UUID.fromString("00002A8C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A51 = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A18 = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A34 = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A74 = UUID.fromString("00002A74-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A27 = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A39 = UUID.fromString("00002A39-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A8D = UUID.fromString("00002A8D-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * To get the short code back from any entry, take (uuid.getMostSignificantBits() >>> 32) &
         * 0xFFFF. For this entry the high long is 0x00002A3700001000; shifting right by 32 leaves
         * 0x00002A37, and the mask yields 0x2A37, matching the field name.
         */
        public static final UUID characteristic2A37 = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A7A = UUID.fromString("00002A7A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A8E = UUID.fromString("00002A8E-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A4C = UUID.fromString("00002A4C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A4A = UUID.fromString("00002A4A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A8F = UUID.fromString("00002A8F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A6F = UUID.fromString("00002A6F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A2A = UUID.fromString("00002A2A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AAD = UUID.fromString("00002AAD-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A36 = UUID.fromString("00002A36-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A1E = UUID.fromString("00002A1E-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A77 = UUID.fromString("00002A77-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA2 = UUID.fromString("00002AA2-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A90 = UUID.fromString("00002A90-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AAE = UUID.fromString("00002AAE-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A6B = UUID.fromString("00002A6B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A6A = UUID.fromString("00002A6A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AB1 = UUID.fromString("00002AB1-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AB0 = UUID.fromString("00002AB0-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A0F = UUID.fromString("00002A0F-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * A UUID is in this short-code form exactly when its least significant bits equal
         * 0x800000805F9B34FB and the low 32 bits of its most significant bits equal 0x00001000.
         * Every entry in both tables passes that test; for this one the high long is
         * 0x00002A6700001000.
         */
        public static final UUID characteristic2A67 = UUID.fromString("00002A67-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AB5 = UUID.fromString("00002AB5-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AAF = UUID.fromString("00002AAF-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A2C = UUID.fromString("00002A2C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA0 = UUID.fromString("00002AA0-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AA1 = UUID.fromString("00002AA1-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A29 = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A91 = UUID.fromString("00002A91-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A21 = UUID.fromString("00002A21-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A24 = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A68 = UUID.fromString("00002A68-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A46 = UUID.fromString("00002A46-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A04 = UUID.fromString("00002A04-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A02 = UUID.fromString("00002A02-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A5F = UUID.fromString("00002A5F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A60 = UUID.fromString("00002A60-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A5E = UUID.fromString("00002A5E-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A50 = UUID.fromString("00002A50-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A75 = UUID.fromString("00002A75-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A69 = UUID.fromString("00002A69-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A6D = UUID.fromString("00002A6D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A4E = UUID.fromString("00002A4E-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A78 = UUID.fromString("00002A78-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A03 = UUID.fromString("00002A03-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A52 = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A14 = UUID.fromString("00002A14-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A4D = UUID.fromString("00002A4D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A4B = UUID.fromString("00002A4B-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A92 = UUID.fromString("00002A92-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A40 = UUID.fromString("00002A40-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A41 = UUID.fromString("00002A41-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A54 = UUID.fromString("00002A54-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A53 = UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A55 = UUID.fromString("00002A55-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A4F = UUID.fromString("00002A4F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A31 = UUID.fromString("00002A31-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A5D = UUID.fromString("00002A5D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A25 = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A05 = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A28 = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A93 = UUID.fromString("00002A93-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A47 = UUID.fromString("00002A47-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A48 = UUID.fromString("00002A48-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A23 = UUID.fromString("00002A23-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A6E = UUID.fromString("00002A6E-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A1C = UUID.fromString("00002A1C-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A1D = UUID.fromString("00002A1D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A94 = UUID.fromString("00002A94-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A12 = UUID.fromString("00002A12-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A13 = UUID.fromString("00002A13-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A16 = UUID.fromString("00002A16-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A17 = UUID.fromString("00002A17-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A11 = UUID.fromString("00002A11-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A0E = UUID.fromString("00002A0E-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A71 = UUID.fromString("00002A71-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A70 = UUID.fromString("00002A70-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A95 = UUID.fromString("00002A95-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A07 = UUID.fromString("00002A07-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2AB4 = UUID.fromString("00002AB4-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A45 = UUID.fromString("00002A45-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A9F = UUID.fromString("00002A9F-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A9A = UUID.fromString("00002A9A-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A76 = UUID.fromString("00002A76-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A96 = UUID.fromString("00002A96-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A97 = UUID.fromString("00002A97-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A98 = UUID.fromString("00002A98-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A9D = UUID.fromString("00002A9D-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID characteristic2A9E = UUID.fromString("00002A9E-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * Last characteristic entry. The class keeps no array, list or map of its entries, so code
         * that needs to iterate over all known characteristics has to build its own collection or
         * read these public static fields by reflection.
         */
        public static final UUID characteristic2A79 = UUID.fromString("00002A79-0000-1000-8000-00805f9b34fb".toLowerCase());
    }

    /**
     * Static nested class of service identifiers, built the same way as the characteristic table
     * but from 0x18xx short codes plus one 0x1101 entry. Its hex strings are already lowercase, so
     * toLowerCase returns an equal string here. Its initialization is independent of
     * CharacteristicUuids, and reading a service field does not create any characteristic UUIDs.
     */
    public static class ServiceUuids {
        /**
         * For this entry the parsed most significant bits are 0x0000181100001000, with the same
         * least significant bits 0x800000805F9B34FB as every characteristic entry. A service and a
         * characteristic differ only in the 16-bit code, and the two tables share no code, because
         * services use 0x18xx and 0x1101 while characteristics use 0x2Axx.
         */
        public static final UUID service1811 = UUID.fromString("00001811-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1815 = UUID.fromString("00001815-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * The field name writes the code in uppercase as 180F while the string holds 180f. The
         * name is only a label, and the parsed value is the same in either case.
         */
        public static final UUID service180F = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1810 = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service181B = UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service181E = UUID.fromString("0000181e-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service181F = UUID.fromString("0000181f-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1805 = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1818 = UUID.fromString("00001818-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1816 = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service180A = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service181A = UUID.fromString("0000181a-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1800 = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1801 = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1808 = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * Every short code in both tables fits in 16 bits and the top 16 bits of the first group
         * are zero. Casting the shifted high long straight to int therefore gives the code without
         * masking: (int) (msb >>> 32) yields 0x1809 here.
         */
        public static final UUID service1809 = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service180D = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1812 = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1802 = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1821 = UUID.fromString("00001821-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1820 = UUID.fromString("00001820-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1803 = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1819 = UUID.fromString("00001819-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1807 = UUID.fromString("00001807-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service180E = UUID.fromString("0000180e-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1822 = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1806 = UUID.fromString("00001806-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1814 = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1813 = UUID.fromString("00001813-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service1804 = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service181C = UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb".toLowerCase());
        public static final UUID service181D = UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb".toLowerCase());
        /**
         * The only entry outside the 0x18xx range. It uses the same base UUID, so it parses
         * exactly like the others, but a filter that keeps only services whose short code starts
         * with 0x18 would skip it.
         */
        public static final UUID service1101 = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb".toLowerCase());
    }
}
