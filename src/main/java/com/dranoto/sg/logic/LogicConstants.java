/*
 * Gathers static data that the rest of the program reads: the mutable fields tableShown,
 * redrawTable and clientVersion, two final screen numbers, a long run of raw byte arrays, a table
 * of Android drawable resource IDs, and two short tables. No method runs here, so every value is
 * fixed when the class is initialized and there is no call order to keep beyond Java class
 * loading. The array fields are final references only, so any code can still overwrite their
 * elements, and every reader then sees the change. Many byte arrays repeat runs of bytes from
 * others, so an edit to one often has to be mirrored by hand. In drawableIds, the value 999 sits
 * at indexes 0, 42 and 57.
 */
package com.dranoto.sg.logic;

/**
 * Static lookup data for the application: byte-encoded text, the drawable
 * resource ID table and small short-valued tables.
 */
public final class LogicConstants {

    /**
     * Public, static and non-final, so any class can read or assign it. As a short field with no
     * initializer it holds 0 until something writes to it, and all readers share that one value.
     */
    public static short tableShown;

    /**
     * Starts as false, the Java default for a boolean field with no initializer. It is shared by
     * all readers in the same way as tableShown, and the class itself never sets or clears it.
     */
    public static boolean redrawTable;

    /**
     * Starts at 100 but is not final, so it is not a compile-time constant. Every use reads the
     * current value, and one assignment changes the version for all later readers.
     */
    public static int clientVersion = 100;

    /**
     * Screens shown by the quick-slot grid when a slot has no command: the chat screen for the
     * speak slot on the world channel, and the city screen for the footer slot with no footer.
     */
    public static final int chatStage = 65;
    /**
     * Both screen numbers are static final ints set from literals, so javac copies them into each
     * class that refers to them. Unlike clientVersion, changing 65 or 1 here reaches those classes
     * only after they are recompiled.
     */
    public static final int emptyFooterStage = 1;

    // ======================================================================
    // Utility
    // ======================================================================

    public static final byte[] emptyBytes = new byte[0];

    // ======================================================================
    // Encoded text
    // ======================================================================

    public static final byte[] encodedText01 = {-67, -16, 58};
    /**
     * Three bytes that end in the same byte as encodedText01. encodedText65 is these bytes
     * followed by the same two bytes that encodedText64 adds to encodedText01, so the pairs 01/02
     * and 64/65 stay parallel and should change together.
     */
    public static final byte[] encodedText02 = {-46, -8, 58};
    /**
     * These two bytes open encodedText20 and close encodedText107, so all three arrays have to be
     * kept in step.
     */
    public static final byte[] encodedText03 = {-75, -38};
    /**
     * Besides standing alone, these two bytes form the tail of encodedText20.
     */
    public static final byte[] encodedText04 = {-46, -77};
    public static final byte[] encodedText05 = {-53, -94, -48, -62};
    /**
     * encodedText06 to encodedText09 are each 34 bytes long and match at every index except 24 to
     * 27. An edit to the shared first 24 or last 6 bytes must be copied into all four. Indexes 8
     * to 11 here equal the first four bytes of encodedText12 and encodedText66, and indexes 28 to
     * 31 equal encodedText183.
     */
    public static final byte[] encodedText06 = {-41, -13, -45, -46, -68, -4, -69, -14, -75, -29, -69, -9, -76, -53,
            -76, -90, 44, -57, -48, -69, -69, -75, -67, 60, -56, -53, -50, -17, 62, -41, -76, -52, -84, 46};
    /**
     * Only indexes 24 to 27, here -55, -24, -54, -87, set this array apart from encodedText06.
     */
    public static final byte[] encodedText07 = {-41, -13, -45, -46, -68, -4, -69, -14, -75, -29, -69, -9, -76, -53,
            -76, -90, 44, -57, -48, -69, -69, -75, -67, 60, -55, -24, -54, -87, 62, -41, -76, -52, -84, 46};
    /**
     * Differs from encodedText06 only at indexes 24 to 27, which hold -46, -58, -74, -81 here.
     */
    public static final byte[] encodedText08 = {-41, -13, -45, -46, -68, -4, -69, -14, -75, -29, -69, -9, -76, -53,
            -76, -90, 44, -57, -48, -69, -69, -75, -67, 60, -46, -58, -74, -81, 62, -41, -76, -52, -84, 46};
    /**
     * The four bytes that set this array apart, at indexes 24 to 27, also appear at indexes 5 to 8
     * of encodedText66.
     */
    public static final byte[] encodedText09 = {-41, -13, -45, -46, -68, -4, -69, -14, -75, -29, -69, -9, -76, -53,
            -76, -90, 44, -57, -48, -69, -69, -75, -67, 60, -71, -90, -60, -36, 62, -41, -76, -52, -84, 46};
    /**
     * The last four bytes match encodedText79 and encodedText174 exactly, and encodedText189
     * begins with them. The first two bytes are also the first two of encodedText11.
     */
    public static final byte[] encodedText10 = {-80, -76, -42, -48, -68, -28, -68, -4, -73, -75, -69, -40};
    /**
     * The last eight bytes equal encodedText70, as do the last eight of encodedText12 and
     * encodedText60, so these four arrays share one tail held as separate copies.
     */
    public static final byte[] encodedText11 = {-80, -76, -56, -50, -46, -30, -68, -4, -67, -8, -56, -21, -45, -50,
            -49, -73};
    /**
     * Starts with the same four bytes as encodedText66 and as indexes 8 to 11 of encodedText06 to
     * 09, and ends with the eight bytes of encodedText70.
     */
    public static final byte[] encodedText12 = {-75, -29, -69, -9, -58, -63, -60, -69, -67, -8, -56, -21, -45, -50,
            -49, -73};
    /**
     * Identical byte for byte to encodedText159, yet the two are separate array objects, so
     * writing into one leaves the other unchanged. Its first four bytes begin encodedText168 and
     * encodedText192, and its last four begin encodedText70.
     */
    public static final byte[] encodedText13 = {-65, -20, -53, -39, -67, -8, -56, -21};
    /**
     * Identical to encodedText161. Its last four bytes also end encodedText70, encodedText162 and
     * encodedText206, and its first two form encodedText166.
     */
    public static final byte[] encodedText14 = {-75, -57, -62, -68, -45, -50, -49, -73};
    /**
     * The first four bytes end encodedText168, and the last four end encodedText160 and begin
     * encodedText169.
     */
    public static final byte[] encodedText15 = {-41, -94, -78, -31, -43, -54, -70, -59};
    /**
     * These four bytes start encodedText162, and their first two make up encodedText167.
     */
    public static final byte[] encodedText16 = {-51, -53, -77, -10};
    /**
     * Equals the three bytes of encodedText105 followed by four copies of the byte 63.
     * encodedText18 is built from encodedText106 in the same way, so the two paddings keep the
     * same length.
     */
    public static final byte[] encodedText17 = {-47, -86, 58, 63, 63, 63, 63};
    public static final byte[] encodedText18 = {-66, -85, 58, 63, 63, 63, 63};
    /**
     * Shares its first four bytes with encodedText107, after which the two arrays diverge.
     */
    public static final byte[] encodedText19 = {-53, -39, -74, -56, -50, -76, -42, -86};
    /**
     * Made of encodedText03, then 37, 100, 47, 37, 100, then encodedText04. The pair 37, 100 is
     * also the whole of encodedText134 and occurs twice here.
     */
    public static final byte[] encodedText20 = {-75, -38, 37, 100, 47, 37, 100, -46, -77};
    /**
     * encodedText21 to encodedText44 are short arrays of four, six or eight bytes. The four bytes
     * here also sit in encodedText63 just before its final byte.
     */
    public static final byte[] encodedText21 = {-66, -83, -47, -23};
    public static final byte[] encodedText22 = {-71, -36, -68, -46};
    public static final byte[] encodedText23 = {-46, -67, -71, -35};
    public static final byte[] encodedText24 = {-71, -35, -26, -28};
    public static final byte[] encodedText25 = {-57, -82, -41, -81};
    public static final byte[] encodedText26 = {-54, -48, -77, -95};
    public static final byte[] encodedText27 = {-71, -29, -77, -95};
    public static final byte[] encodedText28 = {-43, -67, -77, -95};
    /**
     * Its last two bytes are also the last two of encodedText39.
     */
    public static final byte[] encodedText29 = {-71, -39, -72, -82};
    public static final byte[] encodedText30 = {-44, -45, -69, -11, -58, -52};
    public static final byte[] encodedText31 = {-52, -6, -67, -77, -58, -52};
    public static final byte[] encodedText32 = {-50, -28, -58, -9, -75, -22};
    /**
     * Four bytes of its own followed by the four bytes of encodedText26.
     */
    public static final byte[] encodedText33 = {-52, -8, -44, -23, -54, -48, -77, -95};
    public static final byte[] encodedText34 = {-75, -79, -58, -52};
    public static final byte[] encodedText35 = {-53, -62, -61, -19};
    public static final byte[] encodedText36 = {-74, -60, -77, -95};
    public static final byte[] encodedText37 = {-52, -46, -44, -80};
    public static final byte[] encodedText38 = {-65, -41, -61, -19};
    public static final byte[] encodedText39 = {-49, -40, -72, -82};
    public static final byte[] encodedText40 = {-43, -48, -49, -51, -71, -35};
    /**
     * Begins with the four bytes of encodedText97, which also end encodedText136.
     */
    public static final byte[] encodedText41 = {-68, -68, -60, -36, -47, -89, -48, -93};
    public static final byte[] encodedText42 = {-67, -52, -66, -4, -77, -95};
    public static final byte[] encodedText43 = {-51, -38, -79, -90};
    public static final byte[] encodedText44 = {-79, -90, -78, -40};
    /**
     * Without its final byte 58, this array equals the last eight bytes of encodedText47.
     */
    public static final byte[] encodedText45 = {-80, -17, -42, -6, -54, -71, -43, -33, 58};
    public static final byte[] encodedText46 = {-69, -15, -56, -95, -67, -16, -41, -87};
    /**
     * Four bytes of its own followed by the first eight bytes of encodedText45. Those four leading
     * bytes also occur twice inside encodedText66.
     */
    public static final byte[] encodedText47 = {-56, -50, -50, -15, -80, -17, -42, -6, -54, -71, -43, -33};
    public static final byte[] encodedText48 = {-61, -5, -77, -58, 58};
    public static final byte[] encodedText49 = {-48, -44, -79, -16, 58};
    /**
     * encodedText50, encodedText54 and encodedText59 share an 18-byte prefix, and 50 and 54 share
     * 20 bytes. Each then ends with the opening four bytes of a shorter array: encodedText49 here,
     * and encodedText53 and encodedText58 for the other two. Editing one of those shorter arrays
     * means editing its long partner too.
     */
    public static final byte[] encodedText50 = {-57, -21, -47, -95, -44, -15, -44, -38, -45, -50, -49, -73, -42, -48,
            -67, -57, -55, -85, -75, -60, -48, -44, -79, -16};
    public static final byte[] encodedText51 = {-60, -48};
    public static final byte[] encodedText52 = {-59, -82};
    public static final byte[] encodedText53 = {-42, -80, -46, -75, 58};
    /**
     * Shares its first 20 bytes with encodedText50 and ends with the four bytes that open
     * encodedText53.
     */
    public static final byte[] encodedText54 = {-57, -21, -47, -95, -44, -15, -44, -38, -45, -50, -49, -73, -42, -48,
            -67, -57, -55, -85, -75, -60, -42, -80, -46, -75};
    public static final byte[] encodedText55 = {-50, -28, -54, -65};
    public static final byte[] encodedText56 = {-50, -60, -56, -53};
    public static final byte[] encodedText57 = {-46, -20, -56, -53};
    public static final byte[] encodedText58 = {-51, -73, -49, -15, 58};
    /**
     * Shares only the first 18 bytes with encodedText50 and encodedText54, and its last four bytes
     * are the first four of encodedText58.
     */
    public static final byte[] encodedText59 = {-57, -21, -47, -95, -44, -15, -44, -38, -45, -50, -49, -73, -42, -48,
            -67, -57, -55, -85, -54, -71, -45, -61, -75, -60, -51, -73, -49, -15};
    /**
     * Its first four bytes open encodedText177, indexes 4 to 7 end encodedText94, and the last
     * eight are encodedText70.
     */
    public static final byte[] encodedText60 = {-76, -76, -67, -88, -67, -57, -55, -85, -67, -8, -56, -21, -45, -50,
            -49, -73};
    /**
     * Indexes 2 to 5 hold the four bytes of encodedText62, and indexes 10 to 13 hold the four
     * bytes found at indexes 4 to 7 of encodedText60.
     */
    public static final byte[] encodedText61 = {-46, -86, -75, -57, -77, -10, -75, -79, -57, -80, -67, -57, -55, -85,
            -62, -16, 63};
    /**
     * Its first two bytes form encodedText166 and also begin encodedText14 and encodedText161.
     */
    public static final byte[] encodedText62 = {-75, -57, -77, -10};
    public static final byte[] encodedText63 = {-55, -3, -68, -74, -69, -71, -48, -24, -66, -83, -47, -23, 58};
    /**
     * Extends encodedText01 by the two bytes 37, 100, which on their own form encodedText134.
     */
    public static final byte[] encodedText64 = {-67, -16, 58, 37, 100};
    public static final byte[] encodedText65 = {-46, -8, 58, 37, 100};
    /**
     * Holds 43 bytes. The run -56, -50, -50, -15 occurs twice, at indexes 15 and 32, and also
     * opens encodedText47. Indexes 5 to 8 match the bytes that set encodedText09 apart from
     * encodedText06.
     */
    public static final byte[] encodedText66 = {-75, -29, -69, -9, 39, -71, -90, -60, -36, 39, -42, -48, -75, -60, 39,
            -56, -50, -50, -15, 39, -65, -55, -46, -44, -78, -23, -47, -81, -75, -79, -57, -80, -56, -50, -50, -15,
            -52, -31, -54, -66, -59, -74, 46};
    /**
     * Unlike most arrays here, every byte is non-negative. Like encodedText199, it ends with 58,
     * 37, 100.
     */
    public static final byte[] encodedText67 = {109, 101, 109, 58, 37, 100};
    /**
     * Holds 36 bytes. Indexes 18 to 29 match the first twelve bytes of encodedText88, and the two
     * arrays diverge from there.
     */
    public static final byte[] encodedText68 = {-55, -49, -46, -69, -72, -10, -77, -28, -42, -75, -57, -21, -57, -13,
            -43, -3, -44, -38, -76, -90, -64, -19, -42, -48, 44, -57, -21, -55, -44, -70, -13, -44, -39, -54, -44, 46};
    /**
     * Indexes 4 to 7 equal the last four bytes of encodedText46. It ends with 33, as
     * encodedText77, 208, 209 and 210 do.
     */
    public static final byte[] encodedText69 = {-71, -70, -62, -14, -67, -16, -41, -87, -54, -89, -80, -36, 33};
    /**
     * Serves as the shared eight-byte tail of encodedText11, 12 and 60, and is itself the last
     * four bytes of encodedText13 followed by the last four of encodedText14. A change here does
     * not reach those arrays, which hold their own copies.
     */
    public static final byte[] encodedText70 = {-67, -8, -56, -21, -45, -50, -49, -73};
    public static final byte[] encodedText71 = {-44, -38, -49, -33, -51, -26, -68, -46, 58};
    /**
     * encodedText72 to encodedText75 are two bytes each.
     */
    public static final byte[] encodedText72 = {-57, -8};
    public static final byte[] encodedText73 = {-59, -55};
    public static final byte[] encodedText74 = {-55, -52};
    public static final byte[] encodedText75 = {-54, -64};
    /**
     * Its first four bytes also begin encodedText78 and encodedText163.
     */
    public static final byte[] encodedText76 = {-51, -8, -62, -25, -67, -69, -69, -91, -78, -30, -54, -44};
    public static final byte[] encodedText77 = {-73, -2, -50, -15, -58, -9, -61, -69, -45, -48, -49, -20, -45, -90, 44,
            -57, -21, -55, -44, -70, -13, -42, -40, -54, -44, 33};
    public static final byte[] encodedText78 = {-51, -8, -62, -25, -46, -20, -77, -93, 44, -57, -21, -78, -23, -65,
            -76, -51, -8, -62, -25, -57, -23, -65, -10};
    /**
     * Identical to encodedText174 and to the last four bytes of encodedText10.
     */
    public static final byte[] encodedText79 = {-73, -75, -69, -40};
    public static final byte[] encodedText80 = {-56, -95, -49, -5};
    public static final byte[] encodedText81 = {-56, -73, -74, -88};
    public static final byte[] encodedText82 = {-49, -22, -49, -72, -41, -54, -63, -49};
    /**
     * Equals encodedText91 followed by the byte 40. That trailing 40 pairs with the single byte 41
     * of encodedText84, and the same two bytes open and close encodedText104.
     */
    public static final byte[] encodedText83 = {-72, -4, -74, -32, 40};
    /**
     * A one-byte array. The same byte closes encodedText104, 172, 175 and 179.
     */
    public static final byte[] encodedText84 = {41};
    /**
     * These four bytes close encodedText193 and encodedText194.
     */
    public static final byte[] encodedText85 = {-43, -67, -74, -73};
    public static final byte[] encodedText86 = {-74, -44, -69, -80};
    /**
     * These four bytes open encodedText193 and encodedText206.
     */
    public static final byte[] encodedText87 = {-68, -52, -48, -8};
    /**
     * encodedText88, 89 and 92 are each 16 bytes long and differ only in their first four bytes.
     * The remaining twelve, ending in three 46 bytes, are shared, so an edit to that tail belongs
     * in all three.
     */
    public static final byte[] encodedText88 = {-76, -90, -64, -19, -42, -48, 44, -57, -21, -55, -44, -70, -14, 46, 46,
            46};
    public static final byte[] encodedText89 = {-41, -68, -79, -72, -42, -48, 44, -57, -21, -55, -44, -70, -14, 46, 46,
            46};
    /**
     * Its first two bytes also begin encodedText113.
     */
    public static final byte[] encodedText90 = {-73, -94, -47, -44};
    /**
     * Equals encodedText83 without its final byte.
     */
    public static final byte[] encodedText91 = {-72, -4, -74, -32};
    public static final byte[] encodedText92 = {-74, -63, -56, -95, -42, -48, 44, -57, -21, -55, -44, -70, -14, 46, 46,
            46};
    public static final byte[] encodedText93 = {-65, -43};
    /**
     * Ends with the same four bytes that sit at indexes 4 to 7 of encodedText60, and its bytes at
     * indexes 2 and 3 match that array's too.
     */
    public static final byte[] encodedText94 = {-48, -62, -67, -88, -67, -57, -55, -85};
    public static final byte[] encodedText95 = {-74, -44, -43, -13};
    public static final byte[] encodedText96 = {-71, -91, -69, -9};
    public static final byte[] encodedText97 = {-68, -68, -60, -36};
    public static final byte[] encodedText98 = {-43, -48, -67, -75};
    public static final byte[] encodedText99 = {-50, -17, -58, -73};
    public static final byte[] encodedText100 = {-43, -48, -67, -85};
    public static final byte[] encodedText101 = {-52, -45, -59, -36};
    public static final byte[] encodedText102 = {-73, -64, -45, -7};
    /**
     * Its last four bytes are also the last four of encodedText138, which puts eight other bytes
     * in front where this array has the single leading 45.
     */
    public static final byte[] encodedText103 = {45, -77, -10, -43, -48};
    /**
     * Consists of encodedText134 between the byte 40 and the byte 41.
     */
    public static final byte[] encodedText104 = {40, 37, 100, 41};
    /**
     * The first three bytes of encodedText17. encodedText106 is likewise the prefix of
     * encodedText18.
     */
    public static final byte[] encodedText105 = {-47, -86, 58};
    public static final byte[] encodedText106 = {-66, -85, 58};
    /**
     * Ends with the two bytes of encodedText03 and shares its first four bytes with encodedText19.
     */
    public static final byte[] encodedText107 = {-53, -39, -74, -56, -75, -38};
    /**
     * encodedText194 is these four bytes followed by encodedText85.
     */
    public static final byte[] encodedText108 = {-41, -44, -74, -81};
    /**
     * These four bytes also open encodedText195.
     */
    public static final byte[] encodedText109 = {-54, -42, -74, -81};
    /**
     * encodedText110 to encodedText133 are all eight bytes long. Here and in 111, 112 and 114 the
     * last four bytes are encodedText96, while encodedText113 ends differently.
     */
    public static final byte[] encodedText110 = {-58, -43, -51, -88, -71, -91, -69, -9};
    public static final byte[] encodedText111 = {-79, -87, -69, -9, -71, -91, -69, -9};
    public static final byte[] encodedText112 = {-42, -62, -61, -4, -71, -91, -69, -9};
    public static final byte[] encodedText113 = {-73, -94, -74, -81, -73, -76, -69, -9};
    public static final byte[] encodedText114 = {-73, -76, -43, -16, -71, -91, -69, -9};
    public static final byte[] encodedText115 = {-74, -66, -48, -44, -73, -94, -41, -9};
    public static final byte[] encodedText116 = {-54, -71, -45, -61, -46, -87, -58, -73};
    public static final byte[] encodedText117 = {-55, -31, -61, -4, -46, -69, -69, -9};
    public static final byte[] encodedText118 = {-70, -12, -73, -25, -69, -67, -45, -22};
    public static final byte[] encodedText119 = {-69, -83, -75, -40, -50, -86, -64, -50};
    public static final byte[] encodedText120 = {-61, -18, -54, -42, -69, -40, -76, -70};
    public static final byte[] encodedText121 = {-58, -8, -77, -27, -74, -73, -59, -93};
    public static final byte[] encodedText122 = {-47, -3, -69, -16, -63, -57, -44, -83};
    public static final byte[] encodedText123 = {-63, -90, -59, -4, -69, -86, -55, -67};
    public static final byte[] encodedText124 = {-59, -59, -55, -67, -75, -71, -70, -93};
    public static final byte[] encodedText125 = {-77, -61, -69, -16, -76, -14, -67, -39};
    public static final byte[] encodedText126 = {-53, -60, -61, -26, -77, -2, -72, -24};
    public static final byte[] encodedText127 = {-50, -27, -64, -41, -70, -28, -74, -91};
    public static final byte[] encodedText128 = {-50, -41, -71, -58, -68, -85, -74, -66};
    public static final byte[] encodedText129 = {-71, -52, -56, -12, -67, -16, -52, -64};
    public static final byte[] encodedText130 = {-67, -16, -78, -11, -51, -47, -65, -57};
    public static final byte[] encodedText131 = {-69, -39, -52, -20, -61, -16, -75, -40};
    public static final byte[] encodedText132 = {-63, -24, -78, -88, -50, -94, -78, -67};
    public static final byte[] encodedText133 = {-80, -75, -74, -56, -77, -62, -78, -42};
    public static final byte[] encodedText134 = {37, 100};
    /**
     * Matches encodedText139 in its first three bytes and ends with the same two bytes as
     * encodedText158.
     */
    public static final byte[] encodedText135 = {-50, -76, -42, -48};
    /**
     * Its last four bytes are those of encodedText97, which also start encodedText41.
     */
    public static final byte[] encodedText136 = {-47, -95, -44, -15, -68, -68, -60, -36};
    /**
     * Eleven bytes, all non-negative, holding the pair 37, 100 twice, at indexes 4 and 9.
     */
    public static final byte[] encodedText137 = {97, 99, 116, 58, 37, 100, 44, 116, 58, 37, 100};
    public static final byte[] encodedText138 = {-75, -56, -76, -3, -74, -44, -73, -67, -77, -10, -43, -48};
    public static final byte[] encodedText139 = {-50, -76, -42, -86};
    /**
     * encodedText140 and encodedText141 are six bytes each and end with the same two bytes.
     */
    public static final byte[] encodedText140 = {-48, -62, -54, -42, -76, -27};
    public static final byte[] encodedText141 = {-53, -17, -68, -46, -76, -27};
    public static final byte[] encodedText142 = {-48, -20, -42, -35};
    public static final byte[] encodedText143 = {-47, -17, -42, -35};
    public static final byte[] encodedText144 = {-57, -32, -42, -35};
    public static final byte[] encodedText145 = {-68, -67, -42, -35};
    public static final byte[] encodedText146 = {-39, -16, -42, -35};
    public static final byte[] encodedText147 = {-44, -91, -42, -35};
    public static final byte[] encodedText148 = {-78, -94, -42, -35};
    public static final byte[] encodedText149 = {-45, -60, -42, -35};
    /**
     * Among encodedText142 to encodedText155 this is the only array whose last two bytes are not
     * -42, -35; the other thirteen all end that way.
     */
    public static final byte[] encodedText150 = {-53, -66, -63, -91};
    public static final byte[] encodedText151 = {-45, -70, -42, -35};
    public static final byte[] encodedText152 = {-63, -71, -42, -35};
    public static final byte[] encodedText153 = {-67, -69, -42, -35};
    public static final byte[] encodedText154 = {-46, -26, -42, -35};
    public static final byte[] encodedText155 = {-66, -93, -42, -35};
    public static final byte[] encodedText156 = {-69, -76, -60, -49};
    /**
     * Shares its first two bytes with encodedText155.
     */
    public static final byte[] encodedText157 = {-66, -93, -79, -79};
    public static final byte[] encodedText158 = {-60, -49, -42, -48};
    /**
     * Byte-for-byte equal to encodedText13, in the same way that encodedText161 repeats
     * encodedText14.
     */
    public static final byte[] encodedText159 = {-65, -20, -53, -39, -67, -8, -56, -21};
    /**
     * The first four bytes form encodedText180, and the last four repeat the end of encodedText15.
     */
    public static final byte[] encodedText160 = {-55, -22, -57, -21, -43, -54, -70, -59};
    public static final byte[] encodedText161 = {-75, -57, -62, -68, -45, -50, -49, -73};
    /**
     * encodedText16 followed by the last four bytes of encodedText14.
     */
    public static final byte[] encodedText162 = {-51, -53, -77, -10, -45, -50, -49, -73};
    public static final byte[] encodedText163 = {-51, -8, -62, -25, -55, -24, -42, -61};
    /**
     * encodedText164 to encodedText167 are, in that order, the first two bytes of encodedText159,
     * 160, 161 and 162.
     */
    public static final byte[] encodedText164 = {-65, -20};
    public static final byte[] encodedText165 = {-55, -22};
    public static final byte[] encodedText166 = {-75, -57};
    public static final byte[] encodedText167 = {-51, -53};
    /**
     * The first four bytes of encodedText13 followed by the first four of encodedText15.
     */
    public static final byte[] encodedText168 = {-65, -20, -53, -39, -41, -94, -78, -31};
    public static final byte[] encodedText169 = {-43, -54, -70, -59, 58};
    /**
     * Twelve bytes. It ends with the same three bytes as encodedText169, and indexes 5 to 10
     * reappear inside encodedText179.
     */
    public static final byte[] encodedText170 = {-43, -53, -70, -59, 47, -54, -42, -69, -6, -70, -59, 58};
    /**
     * The four bytes before the 58 close encodedText173, occur twice in encodedText172 and once in
     * encodedText179. encodedText176 and encodedText178 end with all five bytes.
     */
    public static final byte[] encodedText171 = {-61, -36, -62, -21, 58};
    /**
     * Holds 52 bytes. It shares its first eight bytes with encodedText175 and, like it, ends with
     * 41, and the eight bytes just before that final 41 are encodedText173.
     */
    public static final byte[] encodedText172 = {-45, -47, -57, -23, -52, -31, -54, -66, -93, -70, 40, -57, -21, -64,
            -50, -68, -57, -43, -54, -70, -59, -93, -84, -61, -36, -62, -21, -93, -84, -75, -38, -46, -69, -76, -50,
            -75, -57, -62, -68, -67, -88, -46, -23, -48, -34, -72, -60, -61, -36, -62, -21, 41};
    public static final byte[] encodedText173 = {-48, -34, -72, -60, -61, -36, -62, -21};
    public static final byte[] encodedText174 = {-73, -75, -69, -40};
    /**
     * Opens with the same eight bytes as encodedText172, but its next byte is 58 where
     * encodedText172 has -93. It also closes with 41.
     */
    public static final byte[] encodedText175 = {-45, -47, -57, -23, -52, -31, -54, -66, 58, 40, -57, -21, -64, -50,
            -68, -57, -43, -54, -70, -59, 44, -61, -36, -62, -21, 41};
    /**
     * The two bytes -48, -62 followed by all five bytes of encodedText171.
     */
    public static final byte[] encodedText176 = {-48, -62, -61, -36, -62, -21, 58};
    /**
     * Begins like encodedText60 with -76, -76, -67, -88 and ends with all five bytes of
     * encodedText169.
     */
    public static final byte[] encodedText177 = {-76, -76, -67, -88, -48, -62, -43, -54, -70, -59, 58};
    /**
     * Its first six bytes are also the first six of encodedText191, and its last five are
     * encodedText171.
     */
    public static final byte[] encodedText178 = {-57, -21, -54, -28, -56, -21, -61, -36, -62, -21, 58};
    /**
     * At 67 bytes, the longest array here. The four leading bytes of encodedText171 occur once,
     * near the end, six inner bytes repeat indexes 5 to 10 of encodedText170, and the final 41
     * matches encodedText84.
     */
    public static final byte[] encodedText179 = {-79, -72, -41, -94, 58, 40, -41, -42, -60, -72, -69, -14, -54, -3,
            -41, -42, 44, -67, -88, -46, -23, -54, -71, -45, -61, -79, -66, -56, -53, -54, -42, -69, -6, -70, -59, -62,
            -21, -69, -14, 113, 113, -70, -59, 44, -67, -10, -45, -61, -45, -38, -43, -46, -69, -40, -61, -36, -62,
            -21, -70, -51, -77, -23, -67, -79, -45, -61, 41};
    /**
     * The first four bytes of encodedText160.
     */
    public static final byte[] encodedText180 = {-55, -22, -57, -21};
    public static final byte[] encodedText181 = {-69, -61, -49, -21, -56, -3, -71, -6};
    public static final byte[] encodedText182 = {79, 78, 76, 73, 78, 69};
    /**
     * The same four bytes sit at indexes 28 to 31 of encodedText06 to 09.
     */
    public static final byte[] encodedText183 = {-41, -76, -52, -84};
    public static final byte[] encodedText184 = {-59, -59, -48, -48};
    public static final byte[] encodedText185 = {-70, -61, -45, -47};
    public static final byte[] encodedText186 = {-64, -34, -52, -88};
    public static final byte[] encodedText187 = {-79, -90, -65, -30};
    /**
     * Ends with three 46 bytes, as encodedText88, 89, 92 and 189 do.
     */
    public static final byte[] encodedText188 = {-57, -21, -55, -44, -75, -56, 46, 46, 46};
    /**
     * encodedText79 followed by -42, -48 and three 46 bytes. That -42, -48 pair also sits at
     * indexes 4 and 5 of encodedText88, 89 and 92.
     */
    public static final byte[] encodedText189 = {-73, -75, -69, -40, -42, -48, 46, 46, 46};
    /**
     * Holds 38 bytes. Its first four bytes open encodedText170, the next four are the leading
     * bytes of encodedText171, and it ends with 46 like encodedText191.
     */
    public static final byte[] encodedText190 = {-43, -53, -70, -59, -61, -36, -62, -21, -42, -69, -60, -36, -54, -71,
            -45, -61, -45, -94, -50, -60, -70, -51, -54, -3, -41, -42, 44, -57, -21, -42, -40, -48, -62, -54, -28, -56,
            -21, 46};
    /**
     * Seventeen bytes whose first six are shared with encodedText178.
     */
    public static final byte[] encodedText191 = {-57, -21, -54, -28, -56, -21, -43, -3, -56, -73, -75, -60, -54, -3,
            -41, -42, 46};
    /**
     * The first four bytes match encodedText13, and all eight reappear in encodedText208 just
     * before its final 33.
     */
    public static final byte[] encodedText192 = {-65, -20, -53, -39, -69, -42, -72, -76};
    /**
     * encodedText87 followed by encodedText85.
     */
    public static final byte[] encodedText193 = {-68, -52, -48, -8, -43, -67, -74, -73};
    /**
     * encodedText108 followed by encodedText85.
     */
    public static final byte[] encodedText194 = {-41, -44, -74, -81, -43, -67, -74, -73};
    public static final byte[] encodedText195 = {-54, -42, -74, -81, -78, -39, -41, -9};
    /**
     * Its last four bytes are the four shared by encodedText197 and encodedText198.
     */
    public static final byte[] encodedText196 = {-55, -49, -49, -62, -68, -4, -78, -23, -65, -76, -48, -59, -49, -94,
            44, 42, -70, -59, -42, -40, -78, -91, -93, -84, 35, -57, -48, -69, -69, -60, -93, -54, -67};
    /**
     * encodedText197 and encodedText198 differ only in their first four bytes.
     */
    public static final byte[] encodedText197 = {-48, -64, -55, -51, -60, -93, -54, -67};
    public static final byte[] encodedText198 = {-47, -48, -66, -65, -60, -93, -54, -67};
    /**
     * Ends with 58, 37, 100, as encodedText67 does.
     */
    public static final byte[] encodedText199 = {-53, -39, 58, 37, 100};
    /**
     * The same four bytes close encodedText205.
     */
    public static final byte[] encodedText200 = {-62, -68, -49, -15};
    /**
     * encodedText201 to encodedText204 each hold four bytes, then 45, then a last byte of 49, 50,
     * 51 and 52 in turn. The four arrays differ only in those leading four bytes and that last
     * byte.
     */
    public static final byte[] encodedText201 = {-51, -58, -68, -10, 45, 49};
    public static final byte[] encodedText202 = {-73, -42, -49, -19, 45, 50};
    public static final byte[] encodedText203 = {-58, -64, -62, -37, 45, 51};
    public static final byte[] encodedText204 = {-54, -43, -78, -40, 45, 52};
    public static final byte[] encodedText205 = {-71, -37, -65, -76, -62, -68, -49, -15};
    /**
     * encodedText87 followed by the last four bytes of encodedText14.
     */
    public static final byte[] encodedText206 = {-68, -52, -48, -8, -45, -50, -49, -73};
    public static final byte[] encodedText207 = {-65, -20, -67, -35, -68, -4, -63, -48, -79, -19};
    /**
     * Holds encodedText192 at indexes 16 to 23, just before the closing 33.
     */
    public static final byte[] encodedText208 = {-58, -8, -47, -86, -78, -69, -41, -29, -46, -69, -80, -21, -93, -84,
            -57, -21, -65, -20, -53, -39, -69, -42, -72, -76, 33};
    public static final byte[] encodedText209 = {-76, -53, -58, -75, -75, -64, -78, -69, -60, -36, -73, -94, -47, -44,
            33};
    /**
     * Last of the byte arrays. Each array's length is fixed by its initializer, so code that
     * indexes into any of them has to stay within that length.
     */
    public static final byte[] encodedText210 = {-44, -35, -50, -34, -49, -5, -49, -94, 33};

    // ======================================================================
    // Drawable resource ID table (999 marks an unused slot)
    // ======================================================================

    public static final int[] drawableIds = new int[] {
        999,
        com.dranoto.sg.google.R.drawable.sc_bg_1,
        com.dranoto.sg.google.R.drawable.sc_bg_2,
        com.dranoto.sg.google.R.drawable.sc_bg_3,
        com.dranoto.sg.google.R.drawable.sc_bg_4,
        com.dranoto.sg.google.R.drawable.sc_bg_5,
        com.dranoto.sg.google.R.drawable.sc_bg_6,
        com.dranoto.sg.google.R.drawable.sc_bg_7,
        com.dranoto.sg.google.R.drawable.sc_bg_8,
        com.dranoto.sg.google.R.drawable.sc_bg_9,
        com.dranoto.sg.google.R.drawable.sc_fjbg,
        com.dranoto.sg.google.R.drawable.site_xt,
        com.dranoto.sg.google.R.drawable.help,
        com.dranoto.sg.google.R.drawable.tit_bg,
        com.dranoto.sg.google.R.drawable.t_img1,
        com.dranoto.sg.google.R.drawable.t_img2,
        com.dranoto.sg.google.R.drawable.t_img3,
        com.dranoto.sg.google.R.drawable.t_img4,
        com.dranoto.sg.google.R.drawable.t_img5,
        com.dranoto.sg.google.R.drawable.t_img6,
        com.dranoto.sg.google.R.drawable.t_img7,
        com.dranoto.sg.google.R.drawable.t_img8,
        com.dranoto.sg.google.R.drawable.t_img9,
        com.dranoto.sg.google.R.drawable.t_img10,
        com.dranoto.sg.google.R.drawable.t_img11,
        com.dranoto.sg.google.R.drawable.t_img12,
        com.dranoto.sg.google.R.drawable.t_img13,
        com.dranoto.sg.google.R.drawable.t_img14,
        com.dranoto.sg.google.R.drawable.t_img15,
        com.dranoto.sg.google.R.drawable.t_img16,
        com.dranoto.sg.google.R.drawable.t_img17,
        com.dranoto.sg.google.R.drawable.tit_m,
        com.dranoto.sg.google.R.drawable.site_m1,
        com.dranoto.sg.google.R.drawable.site_m2,
        com.dranoto.sg.google.R.drawable.site_m3,
        com.dranoto.sg.google.R.drawable.site_m4,
        com.dranoto.sg.google.R.drawable.site_m5,
        com.dranoto.sg.google.R.drawable.site_m6,
        com.dranoto.sg.google.R.drawable.site_m7,
        com.dranoto.sg.google.R.drawable.site_m8,
        com.dranoto.sg.google.R.drawable.site_m9,
        com.dranoto.sg.google.R.drawable.site_m10,
        999,
        com.dranoto.sg.google.R.drawable.site_m12,
        com.dranoto.sg.google.R.drawable.site_m13,
        com.dranoto.sg.google.R.drawable.site_m14,
        com.dranoto.sg.google.R.drawable.site_m15,
        com.dranoto.sg.google.R.drawable.site_m16,
        com.dranoto.sg.google.R.drawable.site_m17,
        com.dranoto.sg.google.R.drawable.gn_sel,
        com.dranoto.sg.google.R.drawable.sc_gn_1,
        com.dranoto.sg.google.R.drawable.sc_gn_2,
        com.dranoto.sg.google.R.drawable.sc_gn_3,
        com.dranoto.sg.google.R.drawable.sc_gn_4,
        com.dranoto.sg.google.R.drawable.sc_gx_1,
        com.dranoto.sg.google.R.drawable.sc_gx_2,
        com.dranoto.sg.google.R.drawable.chat_bg1,
        999,
        com.dranoto.sg.google.R.drawable.chat_t,
        com.dranoto.sg.google.R.drawable.chat_ts,
        com.dranoto.sg.google.R.drawable.chat_fy,
        com.dranoto.sg.google.R.drawable.sc_gn_i,
        com.dranoto.sg.google.R.drawable.gnk_1,
        com.dranoto.sg.google.R.drawable.gnk_n,
        com.dranoto.sg.google.R.drawable.gnk_s1,
        com.dranoto.sg.google.R.drawable.gnk_s,
        com.dranoto.sg.google.R.drawable.gnk_l1,
        com.dranoto.sg.google.R.drawable.gnk_l2,
        com.dranoto.sg.google.R.drawable.gnk_l3,
        com.dranoto.sg.google.R.drawable.th,
        com.dranoto.sg.google.R.drawable.npc_jt,
        com.dranoto.sg.google.R.drawable.npc_ico,
        com.dranoto.sg.google.R.drawable.ss_m_1,
        com.dranoto.sg.google.R.drawable.ss_m_2,
        com.dranoto.sg.google.R.drawable.ss_m_3,
        com.dranoto.sg.google.R.drawable.ss_m_4,
        com.dranoto.sg.google.R.drawable.ss_m_5,
        com.dranoto.sg.google.R.drawable.ss_m_6,
        com.dranoto.sg.google.R.drawable.ss_m_7,
        com.dranoto.sg.google.R.drawable.ss_m_8,
        com.dranoto.sg.google.R.drawable.ss_m_9,
        com.dranoto.sg.google.R.drawable.ss_m_10,
        com.dranoto.sg.google.R.drawable.ss_m_11,
        com.dranoto.sg.google.R.drawable.ss_m_12,
        com.dranoto.sg.google.R.drawable.ss_m_13,
        com.dranoto.sg.google.R.drawable.ss_m_14,
        com.dranoto.sg.google.R.drawable.ss_m_15,
        com.dranoto.sg.google.R.drawable.ss_m_16,
        com.dranoto.sg.google.R.drawable.ss_m_17,
        com.dranoto.sg.google.R.drawable.gnl_bk,
        com.dranoto.sg.google.R.drawable.gln_b_jt,
        com.dranoto.sg.google.R.drawable.gln_but,
        com.dranoto.sg.google.R.drawable.r1_h,
        com.dranoto.sg.google.R.drawable.r2_h,
        com.dranoto.sg.google.R.drawable.r3_h,
        com.dranoto.sg.google.R.drawable.r1n_h,
        com.dranoto.sg.google.R.drawable.r2n_h,
        com.dranoto.sg.google.R.drawable.r3n_h,
        com.dranoto.sg.google.R.drawable.r1_h50,
        com.dranoto.sg.google.R.drawable.r2_h50,
        com.dranoto.sg.google.R.drawable.r3_h50,
        com.dranoto.sg.google.R.drawable.r1n_h50,
        com.dranoto.sg.google.R.drawable.r2n_h50,
        com.dranoto.sg.google.R.drawable.r3n_h50,
        com.dranoto.sg.google.R.drawable.r1_b,
        com.dranoto.sg.google.R.drawable.r2_b,
        com.dranoto.sg.google.R.drawable.r3_b,
        com.dranoto.sg.google.R.drawable.r1n_b,
        com.dranoto.sg.google.R.drawable.r2n_b,
        com.dranoto.sg.google.R.drawable.r3n_b,
        com.dranoto.sg.google.R.drawable.r1_f,
        com.dranoto.sg.google.R.drawable.r2_f,
        com.dranoto.sg.google.R.drawable.r3_f,
        com.dranoto.sg.google.R.drawable.r1n_f,
        com.dranoto.sg.google.R.drawable.r2n_f,
        com.dranoto.sg.google.R.drawable.r3n_f,
        com.dranoto.sg.google.R.drawable.n1_h,
        com.dranoto.sg.google.R.drawable.n2_h,
        com.dranoto.sg.google.R.drawable.n3_h,
        com.dranoto.sg.google.R.drawable.n1n_h,
        com.dranoto.sg.google.R.drawable.n2n_h,
        com.dranoto.sg.google.R.drawable.n3n_h,
        com.dranoto.sg.google.R.drawable.n1_b,
        com.dranoto.sg.google.R.drawable.n2_b,
        com.dranoto.sg.google.R.drawable.n3_b,
        com.dranoto.sg.google.R.drawable.n1n_b,
        com.dranoto.sg.google.R.drawable.n2n_b,
        com.dranoto.sg.google.R.drawable.n3n_b,
        com.dranoto.sg.google.R.drawable.n1_f,
        com.dranoto.sg.google.R.drawable.n2_f,
        com.dranoto.sg.google.R.drawable.n3_f,
        com.dranoto.sg.google.R.drawable.n1n_f,
        com.dranoto.sg.google.R.drawable.n2n_f,
        com.dranoto.sg.google.R.drawable.n3n_f,
        com.dranoto.sg.google.R.drawable.npc_hgln,
        com.dranoto.sg.google.R.drawable.img_gln,
        com.dranoto.sg.google.R.drawable.cr_tit,
        com.dranoto.sg.google.R.drawable.cr_tit_m,
        com.dranoto.sg.google.R.drawable.sr_tit_m,
        com.dranoto.sg.google.R.drawable.sa_tit_m,
        com.dranoto.sg.google.R.drawable.sr_i_1,
        com.dranoto.sg.google.R.drawable.sr_i_2,
        com.dranoto.sg.google.R.drawable.sr_i_3,
        com.dranoto.sg.google.R.drawable.sr_i_j,
        com.dranoto.sg.google.R.drawable.sr_i_wh,
        com.dranoto.sg.google.R.drawable.map_tit,
        com.dranoto.sg.google.R.drawable.map_zz,
        com.dranoto.sg.google.R.drawable.map_zzn,
        com.dranoto.sg.google.R.drawable.map_wh,
        com.dranoto.sg.google.R.drawable.f_bg_c,
        com.dranoto.sg.google.R.drawable.f_bg_c2,
        com.dranoto.sg.google.R.drawable.f_bg_c3,
        com.dranoto.sg.google.R.drawable.f_bg_c4,
        com.dranoto.sg.google.R.drawable.f_bg2_1,
        com.dranoto.sg.google.R.drawable.f_bg2_2,
        com.dranoto.sg.google.R.drawable.f_bg2_3,
        com.dranoto.sg.google.R.drawable.f_bg2_4,
        com.dranoto.sg.google.R.drawable.f_bg2_5,
        com.dranoto.sg.google.R.drawable.f_bg2_6,
        com.dranoto.sg.google.R.drawable.f_bg4_1,
        com.dranoto.sg.google.R.drawable.f_bg4_2,
        com.dranoto.sg.google.R.drawable.f_bg4_3,
        com.dranoto.sg.google.R.drawable.f_bg4_4,
        com.dranoto.sg.google.R.drawable.f_bg4_5,
        com.dranoto.sg.google.R.drawable.f_bg4_6,
        com.dranoto.sg.google.R.drawable.f_bg5_1,
        com.dranoto.sg.google.R.drawable.f_bg5_2,
        com.dranoto.sg.google.R.drawable.f_bg5_3,
        com.dranoto.sg.google.R.drawable.f_bg5_4,
        com.dranoto.sg.google.R.drawable.f_bg5_5,
        com.dranoto.sg.google.R.drawable.f_bg5_6,
        com.dranoto.sg.google.R.drawable.f_bg6_1,
        com.dranoto.sg.google.R.drawable.f_bg6_2,
        com.dranoto.sg.google.R.drawable.f_bg6_3,
        com.dranoto.sg.google.R.drawable.f_bg6_4,
        com.dranoto.sg.google.R.drawable.f_bg6_5,
        com.dranoto.sg.google.R.drawable.f_bg6_6,
        com.dranoto.sg.google.R.drawable.f_bg7_1,
        com.dranoto.sg.google.R.drawable.f_bg7_2,
        com.dranoto.sg.google.R.drawable.f_bg7_3,
        com.dranoto.sg.google.R.drawable.f_bg7_4,
        com.dranoto.sg.google.R.drawable.f_bg7_5,
        com.dranoto.sg.google.R.drawable.f_bg7_6,
        com.dranoto.sg.google.R.drawable.f_bg8_1,
        com.dranoto.sg.google.R.drawable.f_bg8_2,
        com.dranoto.sg.google.R.drawable.f_bg8_3,
        com.dranoto.sg.google.R.drawable.f_bg8_4,
        com.dranoto.sg.google.R.drawable.f_bg8_5,
        com.dranoto.sg.google.R.drawable.f_bg8_6,
        com.dranoto.sg.google.R.drawable.f_bg9_1,
        com.dranoto.sg.google.R.drawable.f_bg9_2,
        com.dranoto.sg.google.R.drawable.f_bg9_3,
        com.dranoto.sg.google.R.drawable.f_bg9_4,
        com.dranoto.sg.google.R.drawable.f_bg9_5,
        com.dranoto.sg.google.R.drawable.f_bg9_6,
        com.dranoto.sg.google.R.drawable.f_bg20_1,
        com.dranoto.sg.google.R.drawable.f_bg20_2,
        com.dranoto.sg.google.R.drawable.f_bg20_3,
        com.dranoto.sg.google.R.drawable.f_bg20_4,
        com.dranoto.sg.google.R.drawable.f_bg20_5,
        com.dranoto.sg.google.R.drawable.f_bg20_6,
        com.dranoto.sg.google.R.drawable.fig_tit,
        com.dranoto.sg.google.R.drawable.ftg_ibg,
        com.dranoto.sg.google.R.drawable.fig_acb,
        com.dranoto.sg.google.R.drawable.blood,
        com.dranoto.sg.google.R.drawable.f_sd,
        com.dranoto.sg.google.R.drawable.f_sl,
        com.dranoto.sg.google.R.drawable.f_bb,
        com.dranoto.sg.google.R.drawable.zgzj,
        com.dranoto.sg.google.R.drawable.wz,
        com.dranoto.sg.google.R.drawable.num,
        com.dranoto.sg.google.R.drawable.num2,
        com.dranoto.sg.google.R.drawable.dead_1,
        com.dranoto.sg.google.R.drawable.dead_2,
        com.dranoto.sg.google.R.drawable.dead_fl,
        com.dranoto.sg.google.R.drawable.fg,
        com.dranoto.sg.google.R.drawable.fg2,
        com.dranoto.sg.google.R.drawable.smoke,
        com.dranoto.sg.google.R.drawable.fg3,
        com.dranoto.sg.google.R.drawable.yz,
        com.dranoto.sg.google.R.drawable.f_jt,
        com.dranoto.sg.google.R.drawable.fire,
        com.dranoto.sg.google.R.drawable.chat,
        com.dranoto.sg.google.R.drawable.qiang,
        com.dranoto.sg.google.R.drawable.lei,
        com.dranoto.sg.google.R.drawable.pi_fl,
        com.dranoto.sg.google.R.drawable.f_stat,
        com.dranoto.sg.google.R.drawable.ma_1,
        com.dranoto.sg.google.R.drawable.ma_2,
        com.dranoto.sg.google.R.drawable.ma_3,
        com.dranoto.sg.google.R.drawable.ma_4,
        com.dranoto.sg.google.R.drawable.ma_5,
        com.dranoto.sg.google.R.drawable.ma_6,
        com.dranoto.sg.google.R.drawable.ma_7,
        com.dranoto.sg.google.R.drawable.ma_8,
        com.dranoto.sg.google.R.drawable.ma_9,
        com.dranoto.sg.google.R.drawable.ma_10,
        com.dranoto.sg.google.R.drawable.ma_11,
        com.dranoto.sg.google.R.drawable.ma_12,
        com.dranoto.sg.google.R.drawable.helpa,
        com.dranoto.sg.google.R.drawable.h_1,
        com.dranoto.sg.google.R.drawable.h_2,
        com.dranoto.sg.google.R.drawable.h_3,
        com.dranoto.sg.google.R.drawable.h_4,
        com.dranoto.sg.google.R.drawable.h_5,
        com.dranoto.sg.google.R.drawable.h_6,
        com.dranoto.sg.google.R.drawable.h_7,
        com.dranoto.sg.google.R.drawable.h_8,
        com.dranoto.sg.google.R.drawable.h_9,
        com.dranoto.sg.google.R.drawable.sg4b_bg,
        com.dranoto.sg.google.R.drawable.sg4b_item1,
        com.dranoto.sg.google.R.drawable.sg4b_item2,
        com.dranoto.sg.google.R.drawable.sg4b_item3,
        com.dranoto.sg.google.R.drawable.sg4b_item4,
        com.dranoto.sg.google.R.drawable.sg4b_item5,
        com.dranoto.sg.google.R.drawable.droplist,
        com.dranoto.sg.google.R.drawable.zc_tit_bg,
        com.dranoto.sg.google.R.drawable.hy_but,
        com.dranoto.sg.google.R.drawable.op_1,
        com.dranoto.sg.google.R.drawable.op_2,
        com.dranoto.sg.google.R.drawable.sg4b_item6,
        com.dranoto.sg.google.R.drawable.sg4b_item7,
        com.dranoto.sg.google.R.drawable.sg4b_item8,
        com.dranoto.sg.google.R.drawable.sg4b_item9,
        com.dranoto.sg.google.R.drawable.sg4b_item10,
        com.dranoto.sg.google.R.drawable.sg4b_item11,
        com.dranoto.sg.google.R.drawable.sg4b_item12,
        com.dranoto.sg.google.R.drawable.sg4b_item13,
        com.dranoto.sg.google.R.drawable.sg4b_item14,
        com.dranoto.sg.google.R.drawable.sg4b_item15,
        com.dranoto.sg.google.R.drawable.ma_13,
        com.dranoto.sg.google.R.drawable.ma_14,
        com.dranoto.sg.google.R.drawable.ma_15,
        com.dranoto.sg.google.R.drawable.bg_1,
        com.dranoto.sg.google.R.drawable.bg_2,
        com.dranoto.sg.google.R.drawable.chat_bq,
        com.dranoto.sg.google.R.drawable.fight_an,
        com.dranoto.sg.google.R.drawable.tb,
        com.dranoto.sg.google.R.drawable.zd_bg,
        com.dranoto.sg.google.R.drawable.fig_rep1,
        com.dranoto.sg.google.R.drawable.fig_rep3,
        com.dranoto.sg.google.R.drawable.fig_rep4,
        com.dranoto.sg.google.R.drawable.fig_rep5,
        com.dranoto.sg.google.R.drawable.map_ico,
        com.dranoto.sg.google.R.drawable.r1z_h,
        com.dranoto.sg.google.R.drawable.r2z_h,
        com.dranoto.sg.google.R.drawable.r3z_h,
        com.dranoto.sg.google.R.drawable.r1zn_h,
        com.dranoto.sg.google.R.drawable.r2zn_h,
        com.dranoto.sg.google.R.drawable.r3zn_h,
        com.dranoto.sg.google.R.drawable.tohd,
        com.dranoto.sg.google.R.drawable.qq_logo,
        com.dranoto.sg.google.R.drawable.qihoo_logo
    };

    // ======================================================================
    // Short integer lookup tables
    // ======================================================================

    public static final short[] facilityIcons = new short[] {
        72, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
        83, 84, 85, 86, 87, 88, 78, 81, 84, 85, 43
    };

    /**
     * exitIcons has 18 entries, indexes 0 to 17, while facilityIcons has 23, indexes 0 to 22.
     * Indexes 18 to 22 exist only in facilityIcons, and reading exitIcons at 18 or above throws
     * ArrayIndexOutOfBoundsException. For every index from 0 to 17, facilityIcons holds
     * exitIcons's value plus 40; for example index 5 gives 37 here and 77 there. Index 0 repeats
     * index 1 in both tables, so 0 and 1 yield the same value. Entries 18 to 21 of facilityIcons,
     * which are 78, 81, 84 and 85, repeat its entries at 7, 10, 13 and 14.
     */
    public static final short[] exitIcons = new short[] {
        32, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
        43, 44, 45, 46, 47, 48
    };
}
