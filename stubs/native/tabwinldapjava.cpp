// Stand-in for the maker's Windows library tabwinldapjava: every native of WinLDAPJNI, written
// over OpenLDAP's libldap, so that the Java wrappers talk LDAP to whatever directory they name.
#include <jni.h>
#include <ldap.h>
#include <strings.h>

#include <map>
#include <string>
#include <utility>
#include <vector>

#include "com_elverel_winldap_dll_WinLDAPJNI.h"

typedef std::vector<std::string> StringVector;

struct IgnoreCase {
  bool operator()(const std::string &a, const std::string &b) const {
    return strcasecmp(a.c_str(), b.c_str()) < 0;
  }
};
typedef std::map<std::string, StringVector, IgnoreCase> StringVectorTable;

struct ResolveSidResponse {
  std::string domain, domainHost, name;
  jlong type = 0;
};

struct TabWinLDAPException {
  jlong code;
  std::string message;
};

struct TabWinLDAP {
  LDAP *ld = nullptr;
  bool secure = false;
  std::vector<StringVectorTable> results;
  size_t next = 0;
  ~TabWinLDAP() {
    if (ld) ldap_unbind_ext_s(ld, nullptr, nullptr);
  }
};

template <class T> static T *at(jlong address) { return reinterpret_cast<T *>(address); }
static jlong address(void *object) { return reinterpret_cast<jlong>(object); }

static std::string text(JNIEnv *env, jstring s) {
  if (!s) return std::string();
  const char *chars = env->GetStringUTFChars(s, nullptr);
  std::string result(chars);
  env->ReleaseStringUTFChars(s, chars);
  return result;
}

// Throws the exception that TabWinLDAPException.getTabWinLDAPException makes around a new native
// one. libldap's client-side codes are negative; Windows gives them as 0x50 less the code.
static void fail(JNIEnv *env, int rc) {
  jclass type = env->FindClass("com/elverel/winldap/dll/TabWinLDAPException");
  if (!type) return;
  jmethodID make = env->GetStaticMethodID(type, "getTabWinLDAPException",
                                          "(J)Lcom/elverel/winldap/dll/TabWinLDAPException;");
  auto *native = new TabWinLDAPException{rc < 0 ? 0x50 - rc : rc, ldap_err2string(rc)};
  env->Throw((jthrowable) env->CallStaticObjectMethod(type, make, address(native)));
}

static bool inRange(JNIEnv *env, StringVector *v, jint i) {
  if (i >= 0 && (size_t) i < v->size()) return true;
  std::string message = "Index " + std::to_string(i) + " out of range for size " + std::to_string(v->size());
  env->ThrowNew(env->FindClass("java/lang/IndexOutOfBoundsException"), message.c_str());
  return false;
}

// The connection behind a wrapper, or null with the exception thrown once it is closed.
static TabWinLDAP *open(JNIEnv *env, jlong p) {
  TabWinLDAP *conn = at<TabWinLDAP>(p);
  if (conn->ld) return conn;
  fail(env, LDAP_SERVER_DOWN);
  return nullptr;
}

static std::string base64(const std::string &in) {
  static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  std::string out;
  for (size_t i = 0; i < in.size(); i += 3) {
    unsigned n = (unsigned char) in[i] << 16;
    if (i + 1 < in.size()) n |= (unsigned char) in[i + 1] << 8;
    if (i + 2 < in.size()) n |= (unsigned char) in[i + 2];
    out += digits[n >> 18 & 63];
    out += digits[n >> 12 & 63];
    out += i + 1 < in.size() ? digits[n >> 6 & 63] : '=';
    out += i + 2 < in.size() ? digits[n & 63] : '=';
  }
  return out;
}

// One entry as a table of its attributes, every value as text but the binary photos in base64.
static StringVectorTable readEntry(LDAP *ld, LDAPMessage *entry) {
  StringVectorTable table;
  BerElement *ber = nullptr;
  for (char *attr = ldap_first_attribute(ld, entry, &ber); attr; attr = ldap_next_attribute(ld, entry, ber)) {
    bool photo = !strcasecmp(attr, "thumbnailPhoto") || !strcasecmp(attr, "jpegPhoto");
    StringVector &values = table[attr];
    berval **vals = ldap_get_values_len(ld, entry, attr);
    for (int i = 0; vals && vals[i]; i++) {
      std::string value(vals[i]->bv_val, vals[i]->bv_len);
      values.push_back(photo ? base64(value) : value);
    }
    ldap_value_free_len(vals);
    ldap_memfree(attr);
  }
  if (ber) ber_free(ber, 0);
  return table;
}

// A new LDAP v3 handle for the URIs given, or for libldap's own settings where uri is null.
static int init(LDAP **ld, const char *uri) {
  int rc = ldap_initialize(ld, uri);
  int version = LDAP_VERSION3;
  if (rc == LDAP_SUCCESS) ldap_set_option(*ld, LDAP_OPT_PROTOCOL_VERSION, &version);
  return rc;
}

static int bind(LDAP **ld, const std::string &uri, const std::string &user, const std::string &password) {
  int rc = init(ld, uri.c_str());
  if (rc != LDAP_SUCCESS) return rc;
  ldap_set_option(*ld, LDAP_OPT_REFERRALS, LDAP_OPT_OFF);
  berval cred = {password.size(), (char *) password.data()};
  rc = ldap_sasl_bind_s(*ld, user.c_str(), LDAP_SASL_SIMPLE, &cred, nullptr, nullptr, nullptr);
  if (rc != LDAP_SUCCESS) {
    ldap_unbind_ext_s(*ld, nullptr, nullptr);
    *ld = nullptr;
  }
  return rc;
}

// ldaps first; plain LDAP only where the insecure fallback is allowed.
static jlong connect(JNIEnv *env, jstring host, jlong port, jlong sslPort, jstring username, jstring password,
                     bool allowInsecureFallback) {
  std::string h = text(env, host), user = text(env, username), pass = text(env, password);
  auto *conn = new TabWinLDAP();
  int rc = bind(&conn->ld, "ldaps://" + h + ":" + std::to_string(sslPort), user, pass);
  conn->secure = rc == LDAP_SUCCESS;
  if (rc != LDAP_SUCCESS && allowInsecureFallback) {
    rc = bind(&conn->ld, "ldap://" + h + ":" + std::to_string(port), user, pass);
  }
  if (rc == LDAP_SUCCESS) return address(conn);
  delete conn;
  fail(env, rc);
  return 0;
}

static int search(LDAP *ld, jlong scope, const std::string &base, const std::string &filter, char **attrs,
                  int attrsOnly, const std::string &sortAttr, LDAPMessage **res) {
  LDAPControl *controls[2] = {nullptr, nullptr};
  if (!sortAttr.empty()) {
    LDAPSortKey **keys = nullptr;
    ldap_create_sort_keylist(&keys, (char *) sortAttr.c_str());
    ldap_create_sort_control(ld, keys, 0, &controls[0]);
    ldap_free_sort_keylist(keys);
  }
  int rc = ldap_search_ext_s(ld, base.c_str(), (int) scope, filter.empty() ? nullptr : filter.c_str(), attrs,
                             attrsOnly, controls, nullptr, nullptr, LDAP_NO_LIMIT, res);
  if (controls[0]) ldap_control_free(controls[0]);
  return rc;
}

// The DNS domain of a DN's DC= parts.
static std::string dnsDomain(const std::string &dn) {
  std::string domain;
  for (size_t start = 0; start <= dn.size();) {
    size_t end = dn.find(',', start);
    if (end == std::string::npos) end = dn.size();
    if (!strncasecmp(dn.c_str() + start, "DC=", 3)) {
      domain += (domain.empty() ? "" : ".") + dn.substr(start + 3, end - start - 3);
    }
    start = end + 1;
  }
  return domain;
}

extern "C" {

#define JNI(name) JNICALL Java_com_elverel_winldap_dll_WinLDAPJNI_##name

// ResolveSidResponse

JNIEXPORT jlong JNI(new_1ResolveSidResponse)(JNIEnv *, jclass) { return address(new ResolveSidResponse()); }

JNIEXPORT void JNI(delete_1ResolveSidResponse)(JNIEnv *, jclass, jlong p) { delete at<ResolveSidResponse>(p); }

JNIEXPORT void JNI(ResolveSidResponse_1domain_1set)(JNIEnv *env, jclass, jlong p, jobject, jstring v) {
  at<ResolveSidResponse>(p)->domain = text(env, v);
}

JNIEXPORT jstring JNI(ResolveSidResponse_1domain_1get)(JNIEnv *env, jclass, jlong p, jobject) {
  return env->NewStringUTF(at<ResolveSidResponse>(p)->domain.c_str());
}

JNIEXPORT void JNI(ResolveSidResponse_1domainHost_1set)(JNIEnv *env, jclass, jlong p, jobject, jstring v) {
  at<ResolveSidResponse>(p)->domainHost = text(env, v);
}

JNIEXPORT jstring JNI(ResolveSidResponse_1domainHost_1get)(JNIEnv *env, jclass, jlong p, jobject) {
  return env->NewStringUTF(at<ResolveSidResponse>(p)->domainHost.c_str());
}

JNIEXPORT void JNI(ResolveSidResponse_1name_1set)(JNIEnv *env, jclass, jlong p, jobject, jstring v) {
  at<ResolveSidResponse>(p)->name = text(env, v);
}

JNIEXPORT jstring JNI(ResolveSidResponse_1name_1get)(JNIEnv *env, jclass, jlong p, jobject) {
  return env->NewStringUTF(at<ResolveSidResponse>(p)->name.c_str());
}

JNIEXPORT void JNI(ResolveSidResponse_1type_1set)(JNIEnv *, jclass, jlong p, jobject, jlong v) {
  at<ResolveSidResponse>(p)->type = v;
}

JNIEXPORT jlong JNI(ResolveSidResponse_1type_1get)(JNIEnv *, jclass, jlong p, jobject) {
  return at<ResolveSidResponse>(p)->type;
}

// TabWinLDAPException

JNIEXPORT jlong JNI(new_1TabWinLDAPException)(JNIEnv *env, jclass, jlong code, jstring message) {
  return address(new TabWinLDAPException{code, text(env, message)});
}

JNIEXPORT void JNI(delete_1TabWinLDAPException)(JNIEnv *, jclass, jlong p) { delete at<TabWinLDAPException>(p); }

JNIEXPORT jlong JNI(TabWinLDAPException_1getCode)(JNIEnv *, jclass, jlong p, jthrowable) {
  return at<TabWinLDAPException>(p)->code;
}

JNIEXPORT jstring JNI(TabWinLDAPException_1getMessage)(JNIEnv *env, jclass, jlong p, jthrowable) {
  return env->NewStringUTF(at<TabWinLDAPException>(p)->message.c_str());
}

// StringVectorTable: names matched ignoring case; get and keys hand out new vectors.

JNIEXPORT jlong JNI(new_1StringVectorTable)(JNIEnv *, jclass) { return address(new StringVectorTable()); }

JNIEXPORT void JNI(delete_1StringVectorTable)(JNIEnv *, jclass, jlong p) { delete at<StringVectorTable>(p); }

JNIEXPORT void JNI(StringVectorTable_1put)(JNIEnv *env, jclass, jlong p, jobject, jstring k, jlong v, jobject) {
  (*at<StringVectorTable>(p))[text(env, k)] = v ? *at<StringVector>(v) : StringVector();
}

JNIEXPORT jlong JNI(StringVectorTable_1get)(JNIEnv *env, jclass, jlong p, jobject, jstring k) {
  StringVectorTable *table = at<StringVectorTable>(p);
  auto found = table->find(text(env, k));
  return address(found == table->end() ? new StringVector() : new StringVector(found->second));
}

JNIEXPORT jlong JNI(StringVectorTable_1keys)(JNIEnv *, jclass, jlong p, jobject) {
  auto *keys = new StringVector();
  for (auto &entry : *at<StringVectorTable>(p)) keys->push_back(entry.first);
  return address(keys);
}

// StringVector

JNIEXPORT jlong JNI(new_1StringVector_1_1SWIG_10)(JNIEnv *, jclass) { return address(new StringVector()); }

JNIEXPORT jlong JNI(new_1StringVector_1_1SWIG_11)(JNIEnv *, jclass, jlong n) { return address(new StringVector(n)); }

JNIEXPORT void JNI(delete_1StringVector)(JNIEnv *, jclass, jlong p) { delete at<StringVector>(p); }

JNIEXPORT jlong JNI(StringVector_1_1Size)(JNIEnv *, jclass, jlong p, jobject) { return at<StringVector>(p)->size(); }

JNIEXPORT jlong JNI(StringVector_1capacity)(JNIEnv *, jclass, jlong p, jobject) {
  return at<StringVector>(p)->capacity();
}

JNIEXPORT void JNI(StringVector_1reserve)(JNIEnv *, jclass, jlong p, jobject, jlong n) {
  at<StringVector>(p)->reserve(n);
}

JNIEXPORT jboolean JNI(StringVector_1isEmpty)(JNIEnv *, jclass, jlong p, jobject) {
  return at<StringVector>(p)->empty();
}

JNIEXPORT void JNI(StringVector_1clear)(JNIEnv *, jclass, jlong p, jobject) { at<StringVector>(p)->clear(); }

JNIEXPORT void JNI(StringVector_1add)(JNIEnv *env, jclass, jlong p, jobject, jstring x) {
  at<StringVector>(p)->push_back(text(env, x));
}

JNIEXPORT void JNI(StringVector_1push)(JNIEnv *env, jclass, jlong p, jobject, jstring x) {
  at<StringVector>(p)->push_back(text(env, x));
}

JNIEXPORT jstring JNI(StringVector_1get)(JNIEnv *env, jclass, jlong p, jobject, jint i) {
  StringVector *v = at<StringVector>(p);
  return inRange(env, v, i) ? env->NewStringUTF((*v)[i].c_str()) : nullptr;
}

JNIEXPORT void JNI(StringVector_1set)(JNIEnv *env, jclass, jlong p, jobject, jint i, jstring val) {
  StringVector *v = at<StringVector>(p);
  if (inRange(env, v, i)) (*v)[i] = text(env, val);
}

// TabWinLDAP

JNIEXPORT jlong JNI(new_1TabWinLDAP_1_1SWIG_10)(JNIEnv *env, jclass, jstring host, jlong port, jlong sslPort,
                                                jstring username, jstring password, jboolean allowInsecureFallback) {
  return connect(env, host, port, sslPort, username, password, allowInsecureFallback);
}

JNIEXPORT jlong JNI(new_1TabWinLDAP_1_1SWIG_11)(JNIEnv *env, jclass, jstring host, jlong port, jlong sslPort,
                                                jstring username, jstring password) {
  return connect(env, host, port, sslPort, username, password, false);
}

JNIEXPORT void JNI(delete_1TabWinLDAP)(JNIEnv *, jclass, jlong p) { delete at<TabWinLDAP>(p); }

JNIEXPORT void JNI(TabWinLDAP_1Close)(JNIEnv *env, jclass, jlong p, jobject) {
  if (TabWinLDAP *conn = open(env, p)) {
    ldap_unbind_ext_s(conn->ld, nullptr, nullptr);
    conn->ld = nullptr;
  }
}

JNIEXPORT jboolean JNI(TabWinLDAP_1isUsingSecureConnection)(JNIEnv *env, jclass, jlong p, jobject) {
  TabWinLDAP *conn = open(env, p);
  return conn && conn->secure;
}

// Drops earlier results and keeps all of this search's, sorted by sortAttr where it is given.
JNIEXPORT void JNI(TabWinLDAP_1Search)(JNIEnv *env, jclass, jlong p, jobject, jlong scope, jstring baseDN,
                                       jstring filter, jlong attrs, jobject, jstring sortAttr) {
  TabWinLDAP *conn = open(env, p);
  if (!conn) return;
  conn->results.clear();
  conn->next = 0;
  std::vector<char *> names;
  if (attrs) {
    for (auto &name : *at<StringVector>(attrs)) names.push_back((char *) name.c_str());
    names.push_back(nullptr);
  }
  LDAPMessage *res = nullptr;
  int rc = search(conn->ld, scope, text(env, baseDN), text(env, filter), attrs ? names.data() : nullptr, 0,
                  text(env, sortAttr), &res);
  for (LDAPMessage *e = rc == LDAP_SUCCESS ? ldap_first_entry(conn->ld, res) : nullptr; e;
       e = ldap_next_entry(conn->ld, e)) {
    conn->results.push_back(readEntry(conn->ld, e));
  }
  ldap_msgfree(res);
  if (rc != LDAP_SUCCESS) fail(env, rc);
}

JNIEXPORT jlong JNI(TabWinLDAP_1Count)(JNIEnv *env, jclass, jlong p, jobject, jlong scope, jstring baseDN,
                                       jstring filter) {
  TabWinLDAP *conn = open(env, p);
  if (!conn) return 0;
  char *noAttrs[] = {(char *) LDAP_NO_ATTRS, nullptr};
  LDAPMessage *res = nullptr;
  int rc = search(conn->ld, scope, text(env, baseDN), text(env, filter), noAttrs, 1, "", &res);
  jlong count = rc == LDAP_SUCCESS ? ldap_count_entries(conn->ld, res) : 0;
  ldap_msgfree(res);
  if (rc != LDAP_SUCCESS) fail(env, rc);
  return count;
}

JNIEXPORT jboolean JNI(TabWinLDAP_1HasNextSearchResult)(JNIEnv *env, jclass, jlong p, jobject) {
  TabWinLDAP *conn = open(env, p);
  return conn && conn->next < conn->results.size();
}

JNIEXPORT jlong JNI(TabWinLDAP_1GetNextSearchResult)(JNIEnv *env, jclass, jlong p, jobject) {
  TabWinLDAP *conn = open(env, p);
  if (!conn) return 0;
  if (conn->next < conn->results.size()) return address(new StringVectorTable(std::move(conn->results[conn->next++])));
  fail(env, LDAP_NO_RESULTS_RETURNED);
  return 0;
}

// Stands in for Windows' own account lookup: asks the directory that libldap's settings name
// (LDAPURI, LDAPBASE), anonymously, for the entry with that objectSid.
JNIEXPORT jlong JNI(TabWinLDAP_1ResolveSid)(JNIEnv *env, jclass, jstring sid) {
  LDAP *ld = nullptr;
  int rc = init(&ld, nullptr);
  if (rc != LDAP_SUCCESS) {
    fail(env, rc);
    return 0;
  }
  std::string value = text(env, sid);
  berval raw = {value.size(), (char *) value.data()}, escaped = {0, nullptr};
  ldap_bv2escaped_filter_value(&raw, &escaped);
  std::string filter = "(objectSid=" + std::string(escaped.bv_val, escaped.bv_len) + ")";
  ldap_memfree(escaped.bv_val);

  char *attrs[] = {(char *) "sAMAccountName", (char *) "objectClass", nullptr};
  LDAPMessage *res = nullptr;
  rc = ldap_search_ext_s(ld, nullptr, LDAP_SCOPE_SUBTREE, filter.c_str(), attrs, 0, nullptr, nullptr, nullptr,
                         LDAP_NO_LIMIT, &res);
  LDAPMessage *entry = rc == LDAP_SUCCESS ? ldap_first_entry(ld, res) : nullptr;
  ResolveSidResponse *response = nullptr;
  if (entry) {
    response = new ResolveSidResponse();
    char *dn = ldap_get_dn(ld, entry);
    response->domain = dnsDomain(dn ? dn : "");
    ldap_memfree(dn);
    char *uri = nullptr;
    LDAPURLDesc *url = nullptr;
    ldap_get_option(ld, LDAP_OPT_URI, &uri);
    std::string uris = uri ? uri : "";
    if (ldap_url_parse(uris.substr(0, uris.find(' ')).c_str(), &url) == LDAP_URL_SUCCESS) {
      response->domainHost = url->lud_host ? url->lud_host : "";
      ldap_free_urldesc(url);
    }
    ldap_memfree(uri);
    StringVectorTable table = readEntry(ld, entry);
    StringVector &names = table["sAMAccountName"], &classes = table["objectClass"];
    response->name = names.empty() ? "" : names.back();
    // Windows' SID_NAME_USE, from the most specific objectClass.
    std::string kind = classes.empty() ? "" : classes.back();
    response->type = !strcasecmp(kind.c_str(), "user") ? 1 : !strcasecmp(kind.c_str(), "group") ? 2 : 8;
  } else if (rc == LDAP_SUCCESS) {
    rc = LDAP_NO_SUCH_OBJECT;
  }
  ldap_msgfree(res);
  ldap_unbind_ext_s(ld, nullptr, nullptr);
  if (!response) fail(env, rc);
  return address(response);
}

}  // extern "C"
