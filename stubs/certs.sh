#!/usr/bin/env bash
# Makes the back-end stand-in's certificate at run time (no key file is committed): a key store
# for the stand-in and a trust store with its certificate for the app's JVM.
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
# A name that a certificate cannot hold (the bucket's, with "_") is covered by a wildcard.
names=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF { if ($2 ~ /_/) sub(/^[^.]*/, "*", $2); print "dns:" $2 }' | paste -sd, -)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$dir/backend.p12" -storepass changeit -keypass changeit \
    -dname "CN=backend stand-in" -ext "san=$names" >/dev/null 2>&1
keytool -exportcert -alias backend -keystore "$dir/backend.p12" -storepass changeit -file "$dir/backend.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias backend -file "$dir/backend.cer" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass changeit >/dev/null 2>&1
