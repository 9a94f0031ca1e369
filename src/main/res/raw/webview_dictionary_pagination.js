(function () {
    var width = window.innerWidth;
    var body = document.body;
    body.style.margin = '0';
    body.style.height = window.innerHeight + 'px';
    body.style.overflow = 'hidden';
    body.style.webkitColumnWidth = width + 'px';
    body.style.columnWidth = width + 'px';
    body.style.webkitColumnGap = '0px';
    body.style.columnGap = '0px';
    var pages = Math.max(1, Math.ceil(body.scrollWidth / width));
    function turnTo(page) {
        if (page < 0 || page >= pages) {
            return;
        }
        window.scrollTo(page * width, 0);
        Android.setCurrentPage(page);
    }
    window.nextPage = function () {
        turnTo(Math.round(document.body.scrollLeft / width) + 1);
    };
    window.prevPage = function () {
        turnTo(Math.round(document.body.scrollLeft / width) - 1);
    };
    Android.setPage(pages);
})();
