#!/usr/bin/env bash
# Stand-in for the operator's server: its self-signed TLS certificate for every host name of
# stubs/hosts (made by the build, never committed) and the trust store the test JVM is given.
# Usage (pom.xml, stub-cert): cert.sh <build directory> <java.home>
set -euo pipefail
out=$1/stub-certs
keytool=$2/bin/keytool
hosts=stubs/hosts
[ "$out/trust.p12" -nt "$hosts" ] && exit 0
rm -rf "$out"
mkdir -p "$out"
san=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) { if ($i ~ /^#/) break; printf "dns:%s,", $i } }' "$hosts")ip:127.0.0.1
"$keytool" -genkeypair -alias operator -keyalg RSA -keysize 2048 -validity 3650 -dname CN=operator-stand-in \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -alias operator -keystore "$out/server.p12" -storepass changeit -file "$out/operator.cer"
"$keytool" -importcert -noprompt -alias operator -file "$out/operator.cer" -keystore "$out/trust.p12" \
  -storetype PKCS12 -storepass changeit
