/*
 * Stand-in for the app's native engine (libzhuo_ffi). It is not the real engine: a small pinyin
 * engine that reads the bundled dictionary (the magic "ZHDICT01", then one
 * "pinyin<TAB>simplified<TAB>traditional" line per word, syllables joined by '), matches the
 * typed letters (26-key) or key digits (T9) against it, and answers each call with one JSON
 * outcome whose keys are KeyOutcome's field names. libzhuo_jni hands the Java calls to it.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { const char *py, *simp, *trad; } Word;
typedef struct { char *s; size_t n, cap; } Buf;
typedef struct { char *text; Word *words; int n; } WordList;

static WordList dict, phrases;
static char **suppressed;
static int nsuppressed;
static char userdir[4096];
static char *config;
static int chinese = 1, traditional, t9, page_size = 5;
static char comp[256], syllable[64];
static int complen;
static const Word **cands;
static int ncands, page, highlight;

void zhuo_destroy(void);

static void put(Buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

static void puts_(Buf *b, const char *s) { put(b, s, strlen(s)); }

static void putf(Buf *b, const char *fmt, long v) {
    char tmp[64];
    put(b, tmp, (size_t)snprintf(tmp, sizeof tmp, fmt, v));
}

static void put_json(Buf *b, const char *s) {
    put(b, "\"", 1);
    for (; *s; s++) {
        if (*s == '"' || *s == '\\') {
            put(b, "\\", 1);
            put(b, s, 1);
        } else if ((unsigned char)*s < 0x20) {
            putf(b, "\\u%04lx", (unsigned char)*s);
        } else {
            put(b, s, 1);
        }
    }
    put(b, "\"", 1);
}

/* Where the suppressed words are kept, in userDataDir. */
static void suppressed_path(char *path, size_t size) {
    snprintf(path, size, "%s/suppressed.tsv", userdir);
}

static char *read_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    Buf b = {0};
    char tmp[65536];
    size_t n;
    put(&b, "", 0);
    while ((n = fread(tmp, 1, sizeof tmp, f)) > 0) put(&b, tmp, n);
    fclose(f);
    return b.s;
}

static void free_list(WordList *l) {
    free(l->text);
    free(l->words);
    memset(l, 0, sizeof *l);
}

/* Splits text into lines of tab-separated columns; the list keeps text. With strict set, a line
 * without a second column fails the whole parse. */
static int parse_words(WordList *l, char *text, int strict) {
    memset(l, 0, sizeof *l);
    l->text = text;
    for (char *line = text; line && *line;) {
        char *next = strchr(line, '\n');
        if (next) *next++ = 0;
        size_t len = strlen(line);
        if (len && line[len - 1] == '\r') line[--len] = 0;
        if (len) {
            char *simp = strchr(line, '\t'), *trad = NULL;
            if (simp) *simp++ = 0;
            if (simp && (trad = strchr(simp, '\t'))) *trad++ = 0;
            if (!simp || !*simp || !*line) {
                if (strict) {
                    free_list(l);
                    return 0;
                }
            } else {
                l->words = realloc(l->words, sizeof(Word) * (l->n + 1));
                l->words[l->n++] = (Word){line, simp, trad && *trad ? trad : simp};
            }
        }
        line = next;
    }
    return 1;
}

static char key_digit(char c) {
    static const char keys[] = "22233344455566677778889999";
    return c >= 'a' && c <= 'z' ? keys[c - 'a'] : c;
}

/* The typed letters, or in T9 the typed digits, against the word's pinyin; a syllable break (')
 * may be typed (1 in T9) or left out. A chosen T9 syllable must be the word's first one. */
static int matches(const char *py, int use_syllable) {
    const char *p = py;
    for (int i = 0; i < complen; i++) {
        if (*p == '\'') {
            p++;
            if (comp[i] == (t9 ? '1' : '\'')) continue;
        }
        if (!*p || (t9 ? key_digit(*p) : *p) != comp[i]) return 0;
        p++;
    }
    if (use_syllable && t9 && syllable[0]) {
        size_t n = strlen(syllable);
        return strncmp(py, syllable, n) == 0 && (py[n] == 0 || py[n] == '\'');
    }
    return 1;
}

static int is_suppressed(const Word *w) {
    for (int i = 0; i < nsuppressed; i++) {
        const char *tab = strchr(suppressed[i], '\t');
        if (tab && strncmp(suppressed[i], w->py, tab - suppressed[i]) == 0
            && w->py[tab - suppressed[i]] == 0 && strcmp(tab + 1, w->simp) == 0) return 1;
    }
    return 0;
}

/* Custom phrases first, then the dictionary in file order. */
static void refresh(void) {
    ncands = page = highlight = 0;
    if (!complen) return;
    cands = realloc(cands, sizeof(Word *) * (phrases.n + dict.n + 1));
    const WordList *lists[] = {&phrases, &dict};
    for (int l = 0; l < 2; l++)
        for (int i = 0; i < lists[l]->n; i++)
            if (matches(lists[l]->words[i].py, 1) && !is_suppressed(&lists[l]->words[i]))
                cands[ncands++] = &lists[l]->words[i];
}

static void clear(void) {
    complen = 0;
    comp[0] = syllable[0] = 0;
    refresh();
}

static const char *text_of(const Word *w) { return traditional ? w->trad : w->simp; }

static void put_candidates(Buf *b, int start, int end) {
    put(b, "[", 1);
    for (int i = start; i < end && i < ncands; i++) {
        if (i > start) put(b, ",", 1);
        puts_(b, "{\"text\":");
        put_json(b, text_of(cands[i]));
        puts_(b, ",\"comment\":");
        put_json(b, cands[i]->py);
        put(b, "}", 1);
    }
    put(b, "]", 1);
}

/* The engine's whole state after a call, with what the call commits. */
static char *outcome(int consumed, const char *commit) {
    Buf b = {0};
    int pages = (ncands + page_size - 1) / page_size;
    puts_(&b, consumed ? "{\"consumed\":true" : "{\"consumed\":false");
    puts_(&b, commit && *commit ? ",\"hasCommit\":true,\"commitText\":" : ",\"hasCommit\":false,\"commitText\":");
    put_json(&b, commit ? commit : "");
    puts_(&b, ",\"preeditText\":");
    put_json(&b, comp);
    putf(&b, ",\"preeditCaretUtf16\":%ld", complen);
    putf(&b, ",\"highlightedIndex\":%ld", highlight);
    putf(&b, ",\"pageIndex\":%ld", page);
    putf(&b, ",\"totalPages\":%ld", pages);
    puts_(&b, page > 0 ? ",\"hasPrevPage\":true" : ",\"hasPrevPage\":false");
    puts_(&b, page + 1 < pages ? ",\"hasNextPage\":true" : ",\"hasNextPage\":false");
    puts_(&b, chinese ? ",\"isChineseMode\":true,\"isChinesePunct\":true" : ",\"isChineseMode\":false,\"isChinesePunct\":false");
    puts_(&b, traditional ? ",\"isTraditional\":true" : ",\"isTraditional\":false");
    puts_(&b, chinese ? ",\"hudBadge\":\"中\",\"candidates\":" : ",\"hudBadge\":\"英\",\"candidates\":");
    put_candidates(&b, page * page_size, (page + 1) * page_size);
    put(&b, "}", 1);
    return b.s;
}

/* Commits candidate i of the whole list (or, with none, the letters as typed) followed by
 * suffix, and ends the composition. */
static char *commit_candidate(int i, const char *suffix) {
    Buf b = {0};
    puts_(&b, i >= 0 && i < ncands ? text_of(cands[i]) : comp);
    puts_(&b, suffix);
    clear();
    char *out = outcome(1, b.s);
    free(b.s);
    return out;
}

static const char *full_width(int ch) {
    switch (ch) {
        case ',': return "，";
        case '.': return "。";
        case '?': return "？";
        case '!': return "！";
        case ':': return "：";
        case ';': return "；";
    }
    return NULL;
}

int zhuo_init(const char *dict_path, const char *user_dir) {
    zhuo_destroy();
    chinese = 1;
    traditional = t9 = 0;
    page_size = 5;
    snprintf(userdir, sizeof userdir, "%s", user_dir ? user_dir : ".");
    char *text = dict_path ? read_file(dict_path) : NULL;
    char *body = text ? strchr(text, '\n') : NULL;
    if (!body || strncmp(text, "ZHDICT01", 8) != 0) {
        free(text);
        return 0;
    }
    memmove(text, body + 1, strlen(body + 1) + 1);
    parse_words(&dict, text, 0);
    char path[4200];
    suppressed_path(path, sizeof path);
    char *saved = read_file(path);
    for (char *line = saved ? strtok(saved, "\n") : NULL; line; line = strtok(NULL, "\n")) {
        suppressed = realloc(suppressed, sizeof(char *) * (nsuppressed + 1));
        suppressed[nsuppressed++] = strdup(line);
    }
    free(saved);
    return 1;
}

void zhuo_destroy(void) {
    free_list(&dict);
    free_list(&phrases);
    for (int i = 0; i < nsuppressed; i++) free(suppressed[i]);
    free(suppressed);
    suppressed = NULL;
    nsuppressed = 0;
    free(config);
    config = NULL;
    clear();
}

void zhuo_free(char *s) { free(s); }

void zhuo_reset(void) { clear(); }

char *zhuo_activate(const char *package) {
    (void)package;
    clear();
    return outcome(1, NULL);
}

void zhuo_set_t9(int enabled) {
    t9 = enabled != 0;
    clear();
}

char *zhuo_process_key(int key_code, int ch) {
    if (!chinese) return outcome(0, NULL);
    if (key_code == 0) {
        if (t9 ? ch >= '1' && ch <= '9' : ch >= 'a' && ch <= 'z') {
            if (complen + 1 < (int)sizeof comp) {
                comp[complen++] = (char)ch;
                comp[complen] = 0;
            }
            refresh();
            return outcome(1, NULL);
        }
        const char *mark = full_width(ch);
        if (!mark) return outcome(0, NULL);
        return complen ? commit_candidate(page * page_size + highlight, mark) : outcome(1, mark);
    }
    if (!complen) return outcome(0, NULL);
    int on_page = ncands - page * page_size < page_size ? ncands - page * page_size : page_size;
    switch (key_code) {
        case 1:
            comp[--complen] = 0;
            if (!complen) syllable[0] = 0;
            refresh();
            return outcome(1, NULL);
        case 3: return commit_candidate(-1, "");
        case 4:
            clear();
            return outcome(1, NULL);
        case 6: return commit_candidate(page * page_size + highlight, "");
        case 7:
            if (highlight > 0) {
                highlight--;
            } else if (page > 0) {
                page--;
                highlight = page_size - 1;
            }
            return outcome(1, NULL);
        case 8:
            if (highlight + 1 < on_page) {
                highlight++;
            } else if ((page + 1) * page_size < ncands) {
                page++;
                highlight = 0;
            }
            return outcome(1, NULL);
    }
    return outcome(0, NULL);
}

char *zhuo_select_candidate(int i) {
    if (i < 0 || i >= page_size || page * page_size + i >= ncands) return outcome(0, NULL);
    return commit_candidate(page * page_size + i, "");
}

char *zhuo_select_candidate_at(int i) {
    if (i < 0 || i >= ncands) return outcome(0, NULL);
    return commit_candidate(i, "");
}

/* Leaves the word out for good: it is kept in userDataDir/suppressed.tsv. */
char *zhuo_suppress_candidate_at(int i) {
    if (i < 0 || i >= ncands) return outcome(0, NULL);
    Buf b = {0};
    puts_(&b, cands[i]->py);
    puts_(&b, "\t");
    puts_(&b, cands[i]->simp);
    suppressed = realloc(suppressed, sizeof(char *) * (nsuppressed + 1));
    suppressed[nsuppressed++] = b.s;
    char path[4200];
    suppressed_path(path, sizeof path);
    FILE *f = fopen(path, "a");
    if (f) {
        fprintf(f, "%s\n", b.s);
        fclose(f);
    }
    refresh();
    return outcome(1, NULL);
}

char *zhuo_peek_candidates(int start, int limit) {
    Buf b = {0};
    if (start < 0) start = 0;
    put_candidates(&b, start, limit > 0 ? start + limit : start);
    return b.s;
}

/* The distinct first syllables of the words that the typed digits spell, whatever is chosen. */
char *zhuo_t9_syllables(void) {
    Buf b = {0}, seen = {0};
    put(&b, "[", 1);
    put(&seen, "\n", 1);
    const WordList *lists[] = {&phrases, &dict};
    for (int l = 0; t9 && complen && l < 2; l++)
        for (int i = 0; i < lists[l]->n; i++) {
            const Word *w = &lists[l]->words[i];
            if (!matches(w->py, 0) || is_suppressed(w)) continue;
            char key[66];
            size_t n = strcspn(w->py, "'");
            if (n > 63) continue;
            snprintf(key, sizeof key, "\n%.*s\n", (int)n, w->py);
            if (strstr(seen.s, key)) continue;
            puts_(&seen, key + 1);
            if (b.n > 1) put(&b, ",", 1);
            key[n + 1] = 0;
            put_json(&b, key + 1);
        }
    put(&b, "]", 1);
    free(seen.s);
    return b.s;
}

char *zhuo_filter_t9_syllable(const char *s) {
    if (!s || strcmp(syllable, s) == 0) syllable[0] = 0;
    else snprintf(syllable, sizeof syllable, "%s", s);
    refresh();
    return outcome(1, NULL);
}

char *zhuo_toggle_input_mode(void) {
    chinese = !chinese;
    clear();
    return outcome(1, NULL);
}

char *zhuo_toggle_charset(void) {
    traditional = !traditional;
    return outcome(1, NULL);
}

/* Keeps the config; takes page_size from it when present. Text that is no JSON object fails. */
int zhuo_set_config(const char *json) {
    if (!json) return 0;
    size_t start = strspn(json, " \t\r\n"), end = strlen(json);
    while (end > start && strchr(" \t\r\n", json[end - 1])) end--;
    if (end - start < 2 || json[start] != '{' || json[end - 1] != '}') return 0;
    free(config);
    config = strdup(json);
    const char *p = strstr(config, "\"page_size\"");
    if (p) {
        p += strlen("\"page_size\"");
        p += strspn(p, " \t\r\n");
        int size = *p == ':' ? atoi(p + 1) : 0;
        if (size > 0) page_size = size;
    }
    refresh();
    return 1;
}

/* Replaces the custom phrases with the pinyin<TAB>phrase lines; a line without both fails. */
int zhuo_reload_phrases(const char *tsv) {
    WordList parsed;
    if (!tsv || !parse_words(&parsed, strdup(tsv), 1)) return 0;
    free_list(&phrases);
    phrases = parsed;
    refresh();
    return 1;
}
