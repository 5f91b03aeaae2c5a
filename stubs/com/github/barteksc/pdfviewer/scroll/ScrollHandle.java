// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.scroll.ScrollHandle (not served
// here): the type of the optional scroll handle; the stand-in PDFView draws none.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
