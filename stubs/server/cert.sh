#!/bin/bash
# Part of the stand-in for the municipality's API server (development and tests only): makes its self-signed
# certificate for localhost with keytool, once, into target/stubserver/ (keystore.p12 for the server,
# truststore.p12 for the JVM that runs the app: -Djavax.net.ssl.trustStore=... -Djavax.net.ssl.trustStorePassword=changeit).
set -e
dir="$(cd "$(dirname "$0")/../.." && pwd)/target/stubserver"
pass=changeit
mkdir -p "$dir"
if [ ! -f "$dir/keystore.p12" ]; then
  rm -f "$dir/truststore.p12" "$dir/stubserver.crt"
  keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext "SAN=dns:localhost,ip:127.0.0.1" -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass "$pass" -keypass "$pass"
fi
if [ ! -f "$dir/truststore.p12" ]; then
  keytool -exportcert -alias stubserver -keystore "$dir/keystore.p12" -storepass "$pass" -rfc -file "$dir/stubserver.crt"
  keytool -importcert -noprompt -alias stubserver -file "$dir/stubserver.crt" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass "$pass"
fi
