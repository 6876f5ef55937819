/*
 * Three fixed playlist ids, for Taiwan, the US and Japan, chosen by locale in PlaylistManager.
 */
package com.pelsavio.drtube.youtube;

public interface PlaylistConstants {

    public static final String PLAYLIST_ID_TW = "PLmLW7_POWwrwC7-TuYX9DydjVQMbt2aQj";

    public static final String PLAYLIST_ID_US = "PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI";

    public static final String PLAYLIST_ID_JP = "PLFgquLnL59alxIWnf4ivu5bjPeHSlsUe9";
}
