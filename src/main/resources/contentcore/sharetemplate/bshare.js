/* ContentCore share buttons (bshare): ShareBL fills the placeholders from the site's share settings. */
document.write('<div class="bshare@{ShareStyle}" data-code="@{ShareCode}" data-color="@{ShareColor}" data-type="@{ShareType}"></div>');
