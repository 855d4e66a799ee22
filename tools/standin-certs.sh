#!/usr/bin/env bash
# Run-time TLS material + JVM hosts file for the loopback stand-ins (see stubs/).
#   $1 = output dir (default target/standin). Writes:
#   keystore.p12   server key + self-signed cert, SANs = the app's fixed hosts (password changeit)
#   truststore.p12 that cert only, for -Djavax.net.ssl.trustStore
#   hosts          for -Djdk.net.hosts.file: the app's hosts -> loopback addresses only
set -euo pipefail
OUT=${1:-target/standin}
mkdir -p "$OUT"
KEYTOOL=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && KEYTOOL=$JAVA_HOME/bin/keytool
HTTP_HOSTS="tradesquare.example api.norbedor.com firebaseinstallations.googleapis.com"
WS_HOSTS="ws-eu.pusher.com"
# hosts file: with jdk.net.hosts.file set, the JVM resolves ONLY from it (no DNS at all),
# so keep localhost and this machine's name resolvable too.
{
  echo "127.0.0.1 localhost $(hostname) $HTTP_HOSTS"
  echo "127.0.0.2 $WS_HOSTS"
  echo "::1 localhost"
} > "$OUT/hosts.tmp" && mv "$OUT/hosts.tmp" "$OUT/hosts"
if [ -s "$OUT/keystore.p12" ] && [ -s "$OUT/truststore.p12" ]; then
  echo "standin-certs: up to date ($OUT)"; exit 0
fi
rm -f "$OUT/keystore.p12" "$OUT/truststore.p12" "$OUT/standin.crt"
SAN=$(for h in localhost $HTTP_HOSTS $WS_HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1,ip:127.0.0.2
"$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=loopback stand-in" -ext "SAN=$SAN" \
  -keystore "$OUT/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
"$KEYTOOL" -exportcert -rfc -alias standin -keystore "$OUT/keystore.p12" -storepass changeit -file "$OUT/standin.crt" 2>/dev/null
"$KEYTOOL" -importcert -noprompt -alias standin -file "$OUT/standin.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
echo "standin-certs: wrote $OUT (SAN $SAN)"
