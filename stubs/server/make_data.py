#!/usr/bin/env python3
# Stand-in for the content server (outside code that can't be had here): this script made the
# binary/sample files of stubs/server/data once (PDFs, EPUB, article ZIP, cover PNGs). It is kept
# only so they can be remade; the committed files are what the stand-in serves.
# Usage: python3 stubs/server/make_data.py   (from /work/main)
import os, struct, zlib, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "data", "files")
COVERS = os.path.join(HERE, "data", "covers")
os.makedirs(FILES, exist_ok=True)
os.makedirs(COVERS, exist_ok=True)

FIXED = (2024, 1, 1, 0, 0, 0)  # fixed ZIP timestamps so the files are reproducible


def pdf(path, pages):
    """A tiny valid text PDF, one page per string, with exact xref offsets."""
    n = len(pages)
    objs = ["<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join("%d 0 R" % (4 + 2 * i) for i in range(n)), n),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    for i, text in enumerate(pages):
        stream = "BT /F1 18 Tf 30 200 Td (%s) Tj ET" % text
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>" % (5 + 2 * i))
        objs.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
    out = "%PDF-1.4\n"
    offsets = []
    for i, body in enumerate(objs):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (i + 1, body)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    out += "".join("%010d 00000 n \n" % o for o in offsets)
    out += "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    with open(path, "w", newline="\n") as f:
        f.write(out)


def zentry(z, name, data, stored=False):
    info = zipfile.ZipInfo(name, FIXED)
    info.compress_type = zipfile.ZIP_STORED if stored else zipfile.ZIP_DEFLATED
    z.writestr(info, data)


def epub(path):
    xhtml = ('<?xml version="1.0" encoding="UTF-8"?>\n<!DOCTYPE html>\n'
             '<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" lang="en">\n'
             '<head><title>%s</title></head>\n<body>%s</body>\n</html>\n')
    with zipfile.ZipFile(path, "w") as z:
        zentry(z, "mimetype", "application/epub+zip", stored=True)  # first and stored, as EPUB OCF requires
        zentry(z, "META-INF/container.xml",
               '<?xml version="1.0" encoding="UTF-8"?>\n'
               '<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">\n'
               '  <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>\n'
               '</container>\n')
        zentry(z, "OEBPS/content.opf",
               '<?xml version="1.0" encoding="UTF-8"?>\n'
               '<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="bookid">\n'
               '  <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">\n'
               '    <dc:identifier id="bookid">urn:uuid:00000000-0000-4000-8000-000000000e01</dc:identifier>\n'
               '    <dc:title>Two Chapters</dc:title>\n    <dc:language>en</dc:language>\n'
               '    <meta property="dcterms:modified">2024-01-01T00:00:00Z</meta>\n'
               '  </metadata>\n  <manifest>\n'
               '    <item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>\n'
               '    <item id="ch1" href="chapter1.xhtml" media-type="application/xhtml+xml"/>\n'
               '    <item id="ch2" href="chapter2.xhtml" media-type="application/xhtml+xml"/>\n'
               '  </manifest>\n  <spine>\n    <itemref idref="ch1"/>\n    <itemref idref="ch2"/>\n  </spine>\n'
               '</package>\n')
        zentry(z, "OEBPS/nav.xhtml", xhtml % ("Contents",
               '<nav epub:type="toc" id="toc"><h1>Contents</h1><ol>'
               '<li><a href="chapter1.xhtml">Chapter One</a></li>'
               '<li><a href="chapter2.xhtml">Chapter Two</a></li></ol></nav>'))
        zentry(z, "OEBPS/chapter1.xhtml", xhtml % ("Chapter One",
               '<h1>Chapter One</h1><p>The first chapter of the sample book.</p>'))
        zentry(z, "OEBPS/chapter2.xhtml", xhtml % ("Chapter Two",
               '<h1>Chapter Two</h1><p>The second and last chapter of the sample book.</p>'))


def articles(path):
    page = '<!DOCTYPE html>\n<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>\n'
    with zipfile.ZipFile(path, "w") as z:
        zentry(z, "articles.json",
               '{"articles":[{"uuid":"art-1","title":"Harbour reopens","file":"a1.html"},'
               '{"uuid":"art-2","title":"Local team wins","file":"a2.html"}]}\n')
        zentry(z, "a1.html", page % ("Harbour reopens", "Harbour reopens", "The harbour reopened on Monday."))
        zentry(z, "a2.html", page % ("Local team wins", "Local team wins", "The local team won the final."))


def png(path, w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


pdf(os.path.join(FILES, "morning-edition.pdf"), ["Morning Edition - page 1", "Morning Edition - page 2"])
pdf(os.path.join(FILES, "locked-report.pdf"), ["Locked Report - page 1", "Locked Report - page 2"])
pdf(os.path.join(FILES, "offer.pdf"), ["Special offer"])
pdf(os.path.join(FILES, "broken.pdf"), ["Never delivered"])
epub(os.path.join(FILES, "two-chapters.epub"))
articles(os.path.join(FILES, "weekly-articles.zip"))

png(os.path.join(COVERS, "morning-edition-60x80.png"), 60, 80, (200, 40, 40))      # red
png(os.path.join(COVERS, "morning-edition-120x160.png"), 120, 160, (200, 40, 40))  # red, larger
png(os.path.join(COVERS, "two-chapters.png"), 60, 80, (40, 120, 200))              # blue
png(os.path.join(COVERS, "weekly-articles.png"), 60, 80, (40, 160, 60))            # green
png(os.path.join(COVERS, "locked-report.png"), 60, 80, (90, 90, 90))               # grey
png(os.path.join(COVERS, "offer.png"), 60, 80, (230, 170, 30))                     # orange
png(os.path.join(COVERS, "broken.png"), 60, 80, (120, 50, 160))                    # purple
