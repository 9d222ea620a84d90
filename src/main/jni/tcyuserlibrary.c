/*
 * Account library behind UserUtils' native methods.
 *
 * Account file: one account a line, newest first, fields split by tabs:
 *   userId remember isBind name password phoneNum
 * with the three strings written as hex of their UTF-8 bytes. The last saved account's name
 * (hex) is kept alone in last.usl. Plain paths are opened with fopen; strings with a scheme
 * (content URIs) through UserUtils.openFile, which hands back a file descriptor.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define USER_INFO_CLASS "com/uc108/mobile/tcy/userlibrary/UserInfo"

typedef struct {
    char *name;
    char *password;
    char *phone;
    int userId;
    int remember;
    int bind;
} Account;

typedef struct {
    Account *items;
    int count;
} AccountList;

static char *dup_str(const char *s)
{
    char *d = malloc(strlen(s) + 1);
    strcpy(d, s);
    return d;
}

/* A copy of a Java string ("" for null); free it. */
static char *from_jstring(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL) return dup_str("");
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = dup_str(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Calls a static String method of UserUtils; NULL when it threw. */
static char *call_path(JNIEnv *env, jclass cls, const char *method)
{
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method, "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, cls, mid);
    char *path;
    if ((*env)->ExceptionCheck(env)) return NULL;
    path = from_jstring(env, s);
    (*env)->DeleteLocalRef(env, s);
    return path;
}

/* True when the string starts with a URI scheme ("content:..."), as Uri.parse reads it. */
static int has_scheme(const char *where)
{
    size_t n = strcspn(where, ":/?#");
    return n > 0 && where[n] == ':';
}

static FILE *open_file(JNIEnv *env, jclass cls, const char *where, const char *mode)
{
    jmethodID mid;
    jstring jwhere, jmode;
    jint fd;
    if (!has_scheme(where)) return fopen(where, mode);
    mid = (*env)->GetStaticMethodID(env, cls, "openFile", "(Ljava/lang/String;Ljava/lang/String;)I");
    jwhere = (*env)->NewStringUTF(env, where);
    jmode = (*env)->NewStringUTF(env, mode);
    fd = (*env)->CallStaticIntMethod(env, cls, mid, jwhere, jmode);
    (*env)->DeleteLocalRef(env, jwhere);
    (*env)->DeleteLocalRef(env, jmode);
    if ((*env)->ExceptionCheck(env)) {
        /* A URI that can not be opened holds no accounts. */
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return fd < 0 ? NULL : fdopen(fd, mode);
}

static void write_hex(FILE *f, const char *s)
{
    for (; *s; s++) fprintf(f, "%02x", (unsigned char) *s);
}

static char *read_hex(const char *hex, size_t len)
{
    char *out = malloc(len / 2 + 1);
    size_t i;
    for (i = 0; i + 1 < len; i += 2) {
        unsigned int byte = 0;
        sscanf(hex + i, "%2x", &byte);
        out[i / 2] = (char) byte;
    }
    out[len / 2] = '\0';
    return out;
}

static void free_list(AccountList *list)
{
    int i;
    for (i = 0; i < list->count; i++) {
        free(list->items[i].name);
        free(list->items[i].password);
        free(list->items[i].phone);
    }
    free(list->items);
    list->items = NULL;
    list->count = 0;
}

static void add_account(AccountList *list, int at, Account a)
{
    list->items = realloc(list->items, sizeof(Account) * (list->count + 1));
    memmove(&list->items[at + 1], &list->items[at], sizeof(Account) * (list->count - at));
    list->items[at] = a;
    list->count++;
}

static int find_account(const AccountList *list, const char *name)
{
    int i;
    for (i = 0; i < list->count; i++) {
        if (strcmp(list->items[i].name, name) == 0) return i;
    }
    return -1;
}

static void remove_account(AccountList *list, int at)
{
    free(list->items[at].name);
    free(list->items[at].password);
    free(list->items[at].phone);
    memmove(&list->items[at], &list->items[at + 1], sizeof(Account) * (list->count - at - 1));
    list->count--;
}

/* Reads the accounts of a file; an absent or unreadable file gives an empty list. */
static void read_list(JNIEnv *env, jclass cls, const char *where, AccountList *list)
{
    FILE *f;
    char *line = NULL;
    size_t cap = 0;
    list->items = NULL;
    list->count = 0;
    if (where == NULL) return;
    f = open_file(env, cls, where, "r");
    if (f == NULL) return;
    while (getline(&line, &cap, f) != -1) {
        Account a;
        char *fields[6];
        char *p = line;
        int n;
        line[strcspn(line, "\r\n")] = '\0';
        for (n = 0; n < 6 && p != NULL; n++) {
            fields[n] = p;
            p = strchr(p, '\t');
            if (p != NULL) *p++ = '\0';
        }
        if (n < 6) continue;
        a.userId = atoi(fields[0]);
        a.remember = atoi(fields[1]);
        a.bind = atoi(fields[2]);
        a.name = read_hex(fields[3], strlen(fields[3]));
        a.password = read_hex(fields[4], strlen(fields[4]));
        a.phone = read_hex(fields[5], strlen(fields[5]));
        add_account(list, list->count, a);
    }
    free(line);
    fclose(f);
}

static void write_list(const char *path, const AccountList *list)
{
    FILE *f = fopen(path, "w");
    int i;
    if (f == NULL) return;
    for (i = 0; i < list->count; i++) {
        const Account *a = &list->items[i];
        fprintf(f, "%d\t%d\t%d\t", a->userId, a->remember, a->bind);
        write_hex(f, a->name);
        fputc('\t', f);
        write_hex(f, a->password);
        fputc('\t', f);
        write_hex(f, a->phone);
        fputc('\n', f);
    }
    fclose(f);
}

/* The name kept in last.usl; NULL when there is none. */
static char *read_last_name(JNIEnv *env, jclass cls)
{
    char *path = call_path(env, cls, "getPackageLastPath");
    char buf[1024];
    char *name = NULL;
    FILE *f;
    if (path == NULL) return NULL;
    f = fopen(path, "r");
    if (f != NULL) {
        if (fgets(buf, sizeof(buf), f) != NULL) {
            name = read_hex(buf, strcspn(buf, "\r\n"));
        }
        fclose(f);
    }
    free(path);
    return name;
}

static void write_last_name(JNIEnv *env, jclass cls, const char *name)
{
    char *path = call_path(env, cls, "getPackageLastPath");
    FILE *f;
    if (path == NULL) return;
    if (name == NULL) {
        remove(path);
    } else if ((f = fopen(path, "w")) != NULL) {
        write_hex(f, name);
        fputc('\n', f);
        fclose(f);
    }
    free(path);
}

/* The account named in last.usl, else the newest one; -1 for an empty list. */
static int find_last(JNIEnv *env, jclass cls, const AccountList *list)
{
    char *name = read_last_name(env, cls);
    int at = -1;
    if (name != NULL) {
        at = find_account(list, name);
        free(name);
    }
    if (at < 0 && list->count > 0) at = 0;
    return at;
}

/* The account file given, or the package one for null. */
static char *list_path(JNIEnv *env, jclass cls, jstring fileName)
{
    if (fileName != NULL) return from_jstring(env, fileName);
    return call_path(env, cls, "getPackageUslPath");
}

static jobject new_user_info(JNIEnv *env, const Account *a)
{
    jclass cls = (*env)->FindClass(env, USER_INFO_CLASS);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;IZLjava/lang/String;Z)V");
    jstring name = (*env)->NewStringUTF(env, a->name);
    jstring password = (*env)->NewStringUTF(env, a->password);
    jstring phone = (*env)->NewStringUTF(env, a->phone);
    jobject user = (*env)->NewObject(env, cls, ctor, name, password, (jint) a->userId,
            (jboolean) (a->remember != 0), phone, (jboolean) (a->bind != 0));
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, password);
    (*env)->DeleteLocalRef(env, phone);
    (*env)->DeleteLocalRef(env, cls);
    return user;
}

JNIEXPORT void JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_setUserNameAndPassword(JNIEnv *env, jclass cls,
        jstring username, jstring password, jint userId, jboolean remember, jstring phoneNum,
        jboolean isBind)
{
    char *path = call_path(env, cls, "getPackageUslPath");
    AccountList list;
    Account a;
    int old;
    if (path == NULL) return;
    read_list(env, cls, path, &list);
    a.name = from_jstring(env, username);
    a.password = from_jstring(env, password);
    a.phone = from_jstring(env, phoneNum);
    a.userId = userId;
    a.remember = remember ? 1 : 0;
    a.bind = isBind ? 1 : 0;
    old = find_account(&list, a.name);
    if (old >= 0) remove_account(&list, old);
    add_account(&list, 0, a);
    write_list(path, &list);
    write_last_name(env, cls, a.name);
    free_list(&list);
    free(path);
}

JNIEXPORT jobject JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getLastUserInfo__Ljava_lang_String_2(JNIEnv *env,
        jclass cls, jstring fileName)
{
    char *path = list_path(env, cls, fileName);
    AccountList list;
    jobject user = NULL;
    int at;
    if (path == NULL) return NULL;
    read_list(env, cls, path, &list);
    at = find_last(env, cls, &list);
    if (at >= 0) user = new_user_info(env, &list.items[at]);
    free_list(&list);
    free(path);
    return user;
}

JNIEXPORT jobject JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getLastUserInfo__(JNIEnv *env, jclass cls)
{
    return Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getLastUserInfo__Ljava_lang_String_2(
            env, cls, NULL);
}

JNIEXPORT jobject JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getUserInfoList__Ljava_lang_String_2(JNIEnv *env,
        jclass cls, jstring fileName)
{
    char *path = list_path(env, cls, fileName);
    jclass arrayClass;
    jobject array;
    jmethodID add;
    AccountList list;
    int i;
    if (path == NULL) return NULL;
    arrayClass = (*env)->FindClass(env, "java/util/ArrayList");
    array = (*env)->NewObject(env, arrayClass, (*env)->GetMethodID(env, arrayClass, "<init>", "()V"));
    add = (*env)->GetMethodID(env, arrayClass, "add", "(Ljava/lang/Object;)Z");
    read_list(env, cls, path, &list);
    for (i = 0; i < list.count; i++) {
        jobject user = new_user_info(env, &list.items[i]);
        (*env)->CallBooleanMethod(env, array, add, user);
        (*env)->DeleteLocalRef(env, user);
    }
    free_list(&list);
    free(path);
    return array;
}

JNIEXPORT jobject JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getUserInfoList__(JNIEnv *env, jclass cls)
{
    return Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getUserInfoList__Ljava_lang_String_2(
            env, cls, NULL);
}

JNIEXPORT void JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_deleteUser(JNIEnv *env, jclass cls,
        jstring userName)
{
    char *path = call_path(env, cls, "getPackageUslPath");
    char *name;
    AccountList list;
    int at;
    if (path == NULL) return;
    name = from_jstring(env, userName);
    read_list(env, cls, path, &list);
    at = find_account(&list, name);
    if (at >= 0) {
        remove_account(&list, at);
        write_list(path, &list);
    }
    free_list(&list);
    free(name);
    free(path);
}

/* Base64 of the string's UTF-8 bytes, with the alphabet in UserUtils.legalChars. */
JNIEXPORT jstring JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_encryptString(JNIEnv *env, jclass cls,
        jstring str)
{
    jfieldID fid;
    jcharArray legal;
    jchar alphabet[64];
    jclass stringClass;
    jbyteArray bytes;
    jbyte *in;
    jchar *out;
    jsize len, i, n = 0;
    jstring result;
    if (str == NULL) return NULL;
    fid = (*env)->GetStaticFieldID(env, cls, "legalChars", "[C");
    legal = (jcharArray) (*env)->GetStaticObjectField(env, cls, fid);
    (*env)->GetCharArrayRegion(env, legal, 0, 64, alphabet);
    stringClass = (*env)->FindClass(env, "java/lang/String");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, str,
            (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    len = (*env)->GetArrayLength(env, bytes);
    in = (*env)->GetByteArrayElements(env, bytes, NULL);
    out = malloc(sizeof(jchar) * ((len + 2) / 3 * 4 + 1));
    for (i = 0; i < len; i += 3) {
        unsigned int b0 = (unsigned char) in[i];
        unsigned int b1 = i + 1 < len ? (unsigned char) in[i + 1] : 0;
        unsigned int b2 = i + 2 < len ? (unsigned char) in[i + 2] : 0;
        unsigned int triple = (b0 << 16) | (b1 << 8) | b2;
        out[n++] = alphabet[(triple >> 18) & 63];
        out[n++] = alphabet[(triple >> 12) & 63];
        out[n++] = i + 1 < len ? alphabet[(triple >> 6) & 63] : '=';
        out[n++] = i + 2 < len ? alphabet[triple & 63] : '=';
    }
    (*env)->ReleaseByteArrayElements(env, bytes, in, JNI_ABORT);
    result = (*env)->NewString(env, out, n);
    free(out);
    return result;
}

/* Adds the accounts of another file that the package file does not hold yet. */
JNIEXPORT void JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_integrateAccounts(JNIEnv *env, jclass cls,
        jstring commonFile)
{
    char *path = call_path(env, cls, "getPackageUslPath");
    char *other;
    AccountList list, more;
    int i, added = 0;
    if (path == NULL) return;
    other = from_jstring(env, commonFile);
    read_list(env, cls, path, &list);
    read_list(env, cls, other, &more);
    for (i = 0; i < more.count; i++) {
        if (find_account(&list, more.items[i].name) < 0) {
            add_account(&list, list.count, more.items[i]);
            more.items[i].name = more.items[i].password = more.items[i].phone = NULL;
            added++;
        }
    }
    if (added > 0) write_list(path, &list);
    free_list(&more);
    free_list(&list);
    free(other);
    free(path);
}

/* Points last.usl at the account getLastUserInfo answers, or drops it when none is saved. */
JNIEXPORT void JNICALL
Java_com_uc108_mobile_tcy_userlibrary_UserUtils_nativeMatchUserInfo(JNIEnv *env, jclass cls)
{
    char *path = call_path(env, cls, "getPackageUslPath");
    AccountList list;
    int at;
    if (path == NULL) return;
    read_list(env, cls, path, &list);
    at = find_last(env, cls, &list);
    write_last_name(env, cls, at >= 0 ? list.items[at].name : NULL);
    free_list(&list);
    free(path);
}
