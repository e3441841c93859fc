/* ContentCore share buttons (jiathisshare): ShareBL fills the placeholders from the site's share settings. */
document.write('<div class="jiathis@{ShareStyle}" data-code="@{ShareCode}" data-color="@{ShareColor}" data-type="@{ShareType}"></div>');
