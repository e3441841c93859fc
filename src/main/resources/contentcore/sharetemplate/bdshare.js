/* ContentCore share buttons (bdshare): ShareBL fills the placeholders from the site's share settings. */
document.write('<div class="bdshare@{ShareStyle}" data-code="@{ShareCode}" data-color="@{ShareColor}" data-type="@{ShareType}"></div>');
