#!/usr/bin/env bash
# Makes test keys for the Alipay gateway stand-in and the example in DIR (never for production):
# a root certificate, and a key pair and a certificate signed by the root for the app and for the
# gateway. Private keys are PKCS8 and public keys X.509, each one line of Base64, as the SDK reads them.
# Usage: stubs/keys.sh DIR
set -e
mkdir -p "$1" && cd "$1"
openssl req -x509 -newkey rsa:2048 -nodes -keyout root.key -out alipay_root_cert.crt -subj "/CN=Stub Root" -days 3650 2>/dev/null
for who in app alipay; do
  openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out $who.key 2>/dev/null
  openssl pkcs8 -topk8 -nocrypt -in $who.key -outform DER | base64 -w0 > ${who}_private_key.txt
  openssl pkey -in $who.key -pubout -outform DER | base64 -w0 > ${who}_public_key.txt
  openssl req -new -key $who.key -subj "/CN=Stub $who" |
    openssl x509 -req -CA alipay_root_cert.crt -CAkey root.key -CAcreateserial -days 3650 -out ${who}_public_cert.crt 2>/dev/null
done
