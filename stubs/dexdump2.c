/*
 * Stands in for the dex dump helper (dexdump2) that the app downloads from its server into its
 * files folder and runs from Security.scanPackage. The original binary cannot be had; this one
 * does the same work for the scanner: it lists the class descriptors defined in the APK's
 * classes.dex.
 *
 * Usage (the argument order Security.scanPackage passes):
 *   dexdump2 TMPDEX APK OUT CODES
 * TMPDEX  file the extracted classes.dex is written to (Security deletes it afterwards)
 * APK     the APK (a zip) to read classes.dex from
 * OUT     output: one class descriptor per line ("Lcom/example/Foo;\n"), read by Security
 * CODES   the virus_db_code file; not needed here, since Security matches the descriptors itself
 * Exit status 0 on success; on any failure OUT is not written and the status is 1.
 * Self-contained (a small inflate for deflated entries), so gcc alone builds it.
 */
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- inflate (RFC 1951) ---- */

typedef struct {
	const unsigned char *in;
	size_t inlen, inpos;
	unsigned long bitbuf;
	int bitcnt;
	unsigned char *out;
	size_t outlen, outpos;
	jmp_buf fail;
} state;

typedef struct {
	short count[16];
	short symbol[288];
} huff;

static int bits(state *s, int need)
{
	unsigned long val = s->bitbuf;
	while (s->bitcnt < need) {
		if (s->inpos == s->inlen)
			longjmp(s->fail, 1);
		val |= (unsigned long)s->in[s->inpos++] << s->bitcnt;
		s->bitcnt += 8;
	}
	s->bitbuf = val >> need;
	s->bitcnt -= need;
	return (int)(val & ((1UL << need) - 1));
}

static int decode(state *s, const huff *h)
{
	int code = 0, first = 0, index = 0, len, count;
	for (len = 1; len <= 15; len++) {
		code |= bits(s, 1);
		count = h->count[len];
		if (code - count < first)
			return h->symbol[index + (code - first)];
		index += count;
		first = (first + count) << 1;
		code <<= 1;
	}
	longjmp(s->fail, 1);
}

static void construct(huff *h, const short *length, int n)
{
	short offs[16];
	int len, sym;
	memset(h->count, 0, sizeof(h->count));
	for (sym = 0; sym < n; sym++)
		h->count[length[sym]]++;
	offs[1] = 0;
	for (len = 1; len < 15; len++)
		offs[len + 1] = offs[len] + h->count[len];
	for (sym = 0; sym < n; sym++)
		if (length[sym] != 0)
			h->symbol[offs[length[sym]]++] = sym;
	h->count[0] = 0;
}

static const short lbase[29] = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59,
	67, 83, 99, 115, 131, 163, 195, 227, 258 };
static const short lext[29] = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
static const short dbase[30] = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769,
	1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
static const short dext[30] = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11,
	12, 12, 13, 13 };

static void codes(state *s, const huff *lc, const huff *dc)
{
	int sym, len;
	size_t dist;
	for (;;) {
		sym = decode(s, lc);
		if (sym < 256) {
			if (s->outpos == s->outlen)
				longjmp(s->fail, 1);
			s->out[s->outpos++] = (unsigned char)sym;
		} else if (sym == 256) {
			return;
		} else {
			sym -= 257;
			if (sym >= 29)
				longjmp(s->fail, 1);
			len = lbase[sym] + bits(s, lext[sym]);
			sym = decode(s, dc);
			if (sym >= 30)
				longjmp(s->fail, 1);
			dist = dbase[sym] + bits(s, dext[sym]);
			if (dist > s->outpos || s->outpos + len > s->outlen)
				longjmp(s->fail, 1);
			while (len--) {
				s->out[s->outpos] = s->out[s->outpos - dist];
				s->outpos++;
			}
		}
	}
}

static void dynamic(state *s, huff *lc, huff *dc)
{
	static const short order[19] = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	short lengths[320];
	int nlen = bits(s, 5) + 257, ndist = bits(s, 5) + 1, ncode = bits(s, 4) + 4, i = 0, sym, rep;
	short prev;
	memset(lengths, 0, sizeof(lengths));
	for (i = 0; i < ncode; i++)
		lengths[order[i]] = (short)bits(s, 3);
	construct(lc, lengths, 19);
	memset(lengths, 0, sizeof(lengths));
	for (i = 0; i < nlen + ndist;) {
		sym = decode(s, lc);
		if (sym < 16) {
			lengths[i++] = (short)sym;
			continue;
		}
		prev = 0;
		if (sym == 16) {
			if (i == 0)
				longjmp(s->fail, 1);
			prev = lengths[i - 1];
			rep = 3 + bits(s, 2);
		} else if (sym == 17) {
			rep = 3 + bits(s, 3);
		} else {
			rep = 11 + bits(s, 7);
		}
		if (i + rep > nlen + ndist)
			longjmp(s->fail, 1);
		while (rep--)
			lengths[i++] = prev;
	}
	construct(lc, lengths, nlen);
	construct(dc, lengths + nlen, ndist);
}

static int inflate_raw(const unsigned char *in, size_t inlen, unsigned char *out, size_t outlen)
{
	state s;
	huff lc, dc;
	short lengths[320];
	int last, type, i;
	memset(&s, 0, sizeof(s));
	s.in = in;
	s.inlen = inlen;
	s.out = out;
	s.outlen = outlen;
	if (setjmp(s.fail))
		return -1;
	do {
		last = bits(&s, 1);
		type = bits(&s, 2);
		if (type == 0) {
			size_t n;
			s.bitbuf = 0;
			s.bitcnt = 0;
			if (s.inpos + 4 > s.inlen)
				return -1;
			n = s.in[s.inpos] | (s.in[s.inpos + 1] << 8);
			s.inpos += 4;
			if (s.inpos + n > s.inlen || s.outpos + n > s.outlen)
				return -1;
			memcpy(s.out + s.outpos, s.in + s.inpos, n);
			s.inpos += n;
			s.outpos += n;
		} else if (type == 1) {
			for (i = 0; i < 288; i++)
				lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
			construct(&lc, lengths, 288);
			for (i = 0; i < 30; i++)
				lengths[i] = 5;
			construct(&dc, lengths, 30);
			codes(&s, &lc, &dc);
		} else if (type == 2) {
			dynamic(&s, &lc, &dc);
			codes(&s, &lc, &dc);
		} else {
			return -1;
		}
	} while (!last);
	return s.outpos == s.outlen ? 0 : -1;
}

/* ---- zip and dex ---- */

static unsigned u16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned u32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned)p[3] << 24); }

static unsigned char *read_file(const char *path, size_t *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf;
	long n;
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	fseek(f, 0, SEEK_SET);
	buf = n > 0 ? malloc(n) : NULL;
	if (buf && fread(buf, 1, n, f) != (size_t)n) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	*len = buf ? (size_t)n : 0;
	return buf;
}

/* Returns classes.dex of the zip in a new buffer, or NULL. */
static unsigned char *extract_dex(const unsigned char *zip, size_t len, size_t *dexlen)
{
	size_t eocd, p, i, count;
	if (len < 22)
		return NULL;
	for (eocd = len - 22;; eocd--) {
		if (u32(zip + eocd) == 0x06054b50)
			break;
		if (eocd == 0 || len - eocd > 65557)
			return NULL;
	}
	count = u16(zip + eocd + 10);
	p = u32(zip + eocd + 16);
	for (i = 0; i < count; i++) {
		unsigned method, nlen;
		size_t csize, usize, local, data;
		unsigned char *out;
		if (p + 46 > len || u32(zip + p) != 0x02014b50)
			return NULL;
		method = u16(zip + p + 10);
		csize = u32(zip + p + 20);
		usize = u32(zip + p + 24);
		nlen = u16(zip + p + 28);
		local = u32(zip + p + 42);
		if (p + 46 + nlen > len)
			return NULL;
		if (nlen == 11 && memcmp(zip + p + 46, "classes.dex", 11) == 0) {
			if (local + 30 > len || u32(zip + local) != 0x04034b50)
				return NULL;
			data = local + 30 + u16(zip + local + 26) + u16(zip + local + 28);
			if (data + csize > len || usize == 0 || !(out = malloc(usize)))
				return NULL;
			if ((method == 0 && csize == usize && memcpy(out, zip + data, usize))
					|| (method == 8 && inflate_raw(zip + data, csize, out, usize) == 0)) {
				*dexlen = usize;
				return out;
			}
			free(out);
			return NULL;
		}
		p += 46 + nlen + u16(zip + p + 30) + u16(zip + p + 32);
	}
	return NULL;
}

/* Writes the descriptor of every class_def to out. */
static int list_classes(const unsigned char *dex, size_t len, FILE *out)
{
	unsigned strings, string_ids, types, type_ids, classes, class_defs, i;
	if (len < 112 || memcmp(dex, "dex\n", 4) != 0)
		return -1;
	strings = u32(dex + 56);
	string_ids = u32(dex + 60);
	types = u32(dex + 64);
	type_ids = u32(dex + 68);
	classes = u32(dex + 96);
	class_defs = u32(dex + 100);
	if ((size_t)string_ids + 4ul * strings > len || (size_t)type_ids + 4ul * types > len
			|| (size_t)class_defs + 32ul * classes > len)
		return -1;
	for (i = 0; i < classes; i++) {
		unsigned type = u32(dex + class_defs + 32 * i), str, off;
		const unsigned char *end;
		if (type >= types || (str = u32(dex + type_ids + 4 * type)) >= strings)
			return -1;
		off = u32(dex + string_ids + 4 * str);
		if (off >= len)
			return -1;
		while (off < len && (dex[off] & 0x80))
			off++; /* skip the uleb128 length */
		off++;
		if (off >= len || !(end = memchr(dex + off, 0, len - off)))
			return -1;
		fprintf(out, "%s\n", (const char *)(dex + off));
	}
	return 0;
}

int main(int argc, char **argv)
{
	size_t apklen, dexlen;
	unsigned char *apk, *dex;
	FILE *f;
	int rc;
	if (argc < 4)
		return 1;
	if (!(apk = read_file(argv[2], &apklen)))
		return 1;
	dex = extract_dex(apk, apklen, &dexlen);
	free(apk);
	if (!dex)
		return 1;
	if ((f = fopen(argv[1], "wb"))) {
		fwrite(dex, 1, dexlen, f);
		fclose(f);
	}
	if (!(f = fopen(argv[3], "w"))) {
		free(dex);
		return 1;
	}
	rc = list_classes(dex, dexlen, f);
	fclose(f);
	free(dex);
	if (rc != 0)
		remove(argv[3]);
	return rc == 0 ? 0 : 1;
}
